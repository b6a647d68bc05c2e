package app.gallery.sync;

import app.gallery.db.MediaDataSource;

/**
 * Brings the app's library in line with the device's media store.
 */
public class SyncManager {

    private SyncManager() {
    }

    /** Starts a reload of MediaStore at once (in the background). */
    public static void syncNow() {
        MediaDataSource.getInstance().refresh();
    }
}
