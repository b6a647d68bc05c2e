package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Installed-app checks and the app store.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The store page of the package, as a market: link.
     */
    public static String getStoreUri(String packageName) {
        return "market://details?id=" + packageName;
    }

    /**
     * Opens the store link; falls back to the web store. False when nothing can open it.
     */
    public static boolean openStore(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (uri.startsWith("market://")) {
                return openStore(context, "https://play.google.com/store/apps/" + uri.substring("market://".length()));
            }
            return false;
        }
    }
}
