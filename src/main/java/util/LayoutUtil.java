package util;

import android.view.View;

/**
 * Small view-layout helpers.
 */
public final class LayoutUtil {
    private LayoutUtil() {
    }

    /**
     * GONE when gone is set, VISIBLE otherwise.
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    public static boolean isRtl(View view) {
        return view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
