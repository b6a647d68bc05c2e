/* Stand-in for the analytics and remote-resource SDK: no event leaves the device, no server is contacted. */
package app.analytics;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Analytics events and the local root of the downloadable resources (story music and its lists).
 * Events are only kept in memory; nothing is sent.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /** Local folder of the story music files. */
    public static String musicDir = getBaseUrl(false) + "music/";

    private static final List<String> events = new ArrayList<>();
    private static boolean initialized;

    private Analytics() {
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Local root of the resource files; the test set sits in its own test/ folder.
     */
    public static String getBaseUrl(boolean testMode) {
        String root = new File(Environment.getExternalStorageDirectory(), ".gallery/resources").getAbsolutePath() + "/";
        return testMode ? root + "test/" : root;
    }

    public static void logEvent(String event) {
        synchronized (events) {
            events.add(event);
        }
        Log.d(TAG, event);
    }

    /** Events logged so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
