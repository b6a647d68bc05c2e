package util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size and orientation, read from the context's resources (so they follow the current
 * configuration).
 */
public final class ScreenUtils {
    /**
     * Smallest width, in dp, from which a screen counts as large (a tablet).
     */
    private static final int LARGE_SCREEN_DP = 600;

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The width of the whole display (including system bars) when real is set, otherwise of the
     * app's area.
     */
    public static int getScreenWidth(Context context, boolean real) {
        return real ? getRealMetrics(context).widthPixels : getScreenWidth(context);
    }

    /**
     * The height of the whole display (including system bars) when real is set, otherwise of the
     * app's area.
     */
    public static int getScreenHeight(Context context, boolean real) {
        return real ? getRealMetrics(context).heightPixels : getScreenHeight(context);
    }

    @SuppressWarnings("deprecation")
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return context.getResources().getDisplayMetrics();
        }
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True on tablet-sized screens (smallest width of 600 dp or more).
     */
    public static boolean isLargeScreen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return config.smallestScreenWidthDp >= LARGE_SCREEN_DP;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= LARGE_SCREEN_DP;
    }

    /**
     * True when the configuration's current width is at least 600 dp (a tablet, or a phone in
     * landscape).
     */
    public static boolean isWideScreen(Configuration config) {
        return config != null && config.screenWidthDp >= LARGE_SCREEN_DP;
    }
}
