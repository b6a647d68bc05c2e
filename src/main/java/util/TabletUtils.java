/*
 * Answers two device questions from a Context: whether the screen's size class is large or bigger,
 * and whether the active network is connected.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device checks: tablet layout and network.
 */
public final class TabletUtils {
    private TabletUtils() {
    }

    /**
     * True on a large screen (the tablet layout).
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bucket, so both large and extra-large screens pass.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service the network is reported as unavailable.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing active network, or one still connecting, both give false.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
