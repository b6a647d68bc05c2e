package helper;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public final class ClickHelper {
    /**
     * Taps closer together than this count as repeats.
     */
    private static final long INTERVAL_MS = 500L;
    private static long lastClickTime;

    private ClickHelper() {
    }

    /**
     * True when the previous click was less than half a second ago; otherwise records this one.
     */
    public static synchronized boolean isRepeatClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MS && lastClickTime != 0) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
