package viewanchor;

import android.view.View;

import action.DialogAction;

/**
 * The dialog options of a dialog opened over the full-screen preview: the window stays
 * immersive, and it knows the preview's top and bottom bars, over which it is placed.
 */
public class ViewAnchor extends DialogAction {

    private final View topView;
    private final View bottomView;
    private boolean animated = true;

    public ViewAnchor(View topView, View bottomView, boolean hideNavigation) {
        super(false, true, hideNavigation);
        this.topView = topView;
        this.bottomView = bottomView;
    }

    public View getTopView() {
        return topView;
    }

    public View getBottomView() {
        return bottomView;
    }

    /** Whether the dialog animates in and out. */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isAnimated() {
        return animated;
    }
}
