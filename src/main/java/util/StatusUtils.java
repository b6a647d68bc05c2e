package util;

import android.view.View;

/**
 * Restores a view that was hidden while a full-screen preview opened from it (the preview's
 * anchor) once the preview closes.
 */
public final class StatusUtils {
    private StatusUtils() {
    }

    /**
     * Clears the hidden state of the anchor: it shows again at full opacity. Anything that is not
     * a view is ignored.
     */
    public static void clear(Object anchor) {
        if (anchor instanceof View) {
            View view = (View) anchor;
            view.animate().cancel();
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }
}
