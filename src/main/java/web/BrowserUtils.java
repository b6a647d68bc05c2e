package web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import util.ToastUtils;

/**
 * Opens web pages in the user's browser.
 */
public final class BrowserUtils {
    private BrowserUtils() {
    }

    /**
     * Opens the URL; false when it is empty or no app can open it.
     */
    public static boolean openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean open(Context context, String url) {
        return openBrowser(context, url);
    }

    /**
     * Shows a short message over the given screen (nothing when it is gone).
     */
    public static void show(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            ToastUtils.show(activity, message);
        }
    }
}
