/* Stand-in for the com.lb.library utility library: the translucent-bar layout, a vertical
 * LinearLayout that, when translucent, draws under the status bar and pads its content below it. */
package com.lb.library.translucent;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose top padding makes room for a translucent status bar.
 */
public class TranslucentBarLinearLayout extends LinearLayout {
    private boolean translucent;
    private int basePaddingTop;

    public TranslucentBarLinearLayout(Context context) {
        this(context, null);
    }

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingTop = getPaddingTop();
    }

    /**
     * With translucent set, the status bar height is added to the layout's own top padding.
     */
    public void setTranslucent(boolean translucent) {
        if (this.translucent == translucent) {
            return;
        }
        this.translucent = translucent;
        int top = basePaddingTop + (translucent ? getStatusBarHeight(getContext()) : 0);
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public boolean isTranslucent() {
        return translucent;
    }

    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
