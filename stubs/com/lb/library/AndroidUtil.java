/* Stand-in for the com.lb.library utility library: AndroidUtil, starting and closing screens. */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Small helpers around activities.
 */
public final class AndroidUtil {
    private AndroidUtil() {
    }

    /**
     * Starts the activity class; from a non-activity context it opens in a new task.
     */
    public static void start(Context context, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Finishes the activity unless it is already finishing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
