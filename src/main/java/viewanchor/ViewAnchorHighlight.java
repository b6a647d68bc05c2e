package viewanchor;

import android.view.View;

/**
 * A {@link ViewAnchor} for the dialog that stands out over the preview (the share sheet).
 */
public class ViewAnchorHighlight extends ViewAnchor {

    public ViewAnchorHighlight(View topView, View bottomView, boolean hideNavigation) {
        super(topView, bottomView, hideNavigation);
    }
}
