package util;

import android.util.Log;

/**
 * Debug switches and logging. debug turns on debug output, testMode makes the app use its test
 * servers and folders, enabled marks a test build; all are off in release.
 */
public final class Logger {
    public static boolean debug = false;
    public static boolean testMode = false;
    public static boolean enabled = false;

    private Logger() {
    }

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    /**
     * Logs an error; errors are always written.
     */
    public static void d(String tag, Throwable error) {
        Log.w(tag, error);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
