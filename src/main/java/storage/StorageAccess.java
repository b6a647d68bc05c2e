package storage;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * "All files access" (MANAGE_EXTERNAL_STORAGE) on Android 11 and later, and the system's
 * write-request for media owned by other apps. Before Android 11 the storage permission covers
 * everything, so access counts as granted.
 */
public class StorageAccess {
    protected StorageAccess() {
    }

    /**
     * True when the app may manage all files (always below Android 11).
     */
    public static boolean isGranted() {
        return Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
    }

    /** Same as {@link #isGranted()}. */
    public static boolean hasAllFilesAccess() {
        return isGranted();
    }

    /** Same as {@link #isGranted()}. */
    public static boolean isManager() {
        return isGranted();
    }

    /**
     * Opens the system page where the user grants all-files access to this app, for the result
     * code; the caller checks {@link #isGranted()} again in onActivityResult. The third argument
     * is the caller's note (continue the pending action on return, or a tablet layout); the page
     * is the same in every case.
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode, boolean continueAfter) {
        if (activity == null || Build.VERSION.SDK_INT < 30) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
            } catch (ActivityNotFoundException ignored) {
                // No settings page for it on this device.
            }
        }
    }

    /** Same as {@link #requestAllFilesAccess}. */
    public static void requestManageStorage(Activity activity, int requestCode, boolean continueAfter) {
        requestAllFilesAccess(activity, requestCode, continueAfter);
    }

    /**
     * Starts the system's write request (MediaStore.createWriteRequest) that the caller prepared,
     * given as a PendingIntent or an IntentSender; anything else is ignored.
     */
    public static void requestWriteAccess(Activity activity, Object request) {
        requestWriteAccess(activity, request, WRITE_REQUEST_CODE);
    }

    /**
     * Request code of {@link #requestWriteAccess(Activity, Object)}.
     */
    public static final int WRITE_REQUEST_CODE = 2010;

    public static void requestWriteAccess(Activity activity, Object request, int requestCode) {
        if (activity == null || request == null) {
            return;
        }
        IntentSender sender = request instanceof PendingIntent ? ((PendingIntent) request).getIntentSender()
                : request instanceof IntentSender ? (IntentSender) request : null;
        if (sender == null) {
            return;
        }
        try {
            activity.startIntentSenderForResult(sender, requestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException ignored) {
            // The request was cancelled meanwhile.
        }
    }
}
