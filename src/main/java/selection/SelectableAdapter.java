package selection;

import android.os.Build;
import android.os.Environment;

/**
 * Whether the app may reach every media file directly (all-files access on Android 11 and
 * later), which decides how selected items are shared and moved.
 */
public final class SelectableAdapter {

    private SelectableAdapter() {
    }

    /** True before Android 11, or when all-files access was granted. */
    public static boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    /** True when files must be reached through the media store (no all-files access). */
    public static boolean isRestricted() {
        return !hasAllFilesAccess();
    }
}
