package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * All-files access (SDK 30 and up). Below SDK 30 the storage permissions give it, so it counts as
 * held. The settings screen is started for the request code, so the caller checks again in
 * onActivityResult.
 */
public final class StoragePermission {

    private StoragePermission() {
    }

    public static boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    public static boolean isManageStorageGranted() {
        return hasAllFilesAccess();
    }

    /**
     * Opens this app's all-files access page, or the general list when that page is missing.
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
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
                // No settings screen for it on this device.
            }
        }
    }

    public static void requestManageStorage(Activity activity, int requestCode) {
        requestAllFilesAccess(activity, requestCode);
    }
}
