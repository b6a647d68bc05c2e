package space;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the primary storage.
 */
public final class SpaceUtils {
    private SpaceUtils() {
    }

    /**
     * Bytes available to the app on the primary external storage; 0 when it can't be read.
     */
    public static long getAvailableBytes() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getAvailableBytes();
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
