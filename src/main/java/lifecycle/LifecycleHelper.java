package lifecycle;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Tells whether the app is in front: each screen reports its onResume and onPause here. The app
 * goes to the background when the last resumed screen pauses, and the time is kept.
 */
public class LifecycleHelper {
    private static int resumedCount;
    private static long backgroundSince;
    private boolean resumed;

    /**
     * One helper per screen.
     */
    public LifecycleHelper(Activity activity) {
    }

    public void onResume() {
        if (!resumed) {
            resumed = true;
            resumedCount++;
        }
    }

    public void onPause() {
        if (resumed) {
            resumed = false;
            resumedCount--;
            if (resumedCount == 0) {
                backgroundSince = SystemClock.elapsedRealtime();
            }
        }
    }

    public static boolean isAppInForeground() {
        return resumedCount > 0;
    }

    /**
     * How long the app has been in the background; 0 while it is in front.
     */
    public static long getBackgroundDuration() {
        return resumedCount > 0 || backgroundSince == 0 ? 0 : SystemClock.elapsedRealtime() - backgroundSince;
    }
}
