/*
 * Sends request code 6 with RESULT_OK (-1) and no data to a live activity.
 */
package com.prisario.gallery.base;

public abstract class ActivityResultHelper {
    public static void dispatchActivityResult(BaseActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.onActivityResult(6, -1, null);
    }
}
