package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between dp, sp and pixels. dp2px, dpToPx, dip2px and dp are the names the versions of
 * the app use for the same conversion.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    /**
     * dp to whole pixels, rounded; a non-zero size is at least one pixel.
     */
    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        int rounded = Math.round(px);
        if (rounded == 0 && dp != 0) {
            return dp > 0 ? 1 : -1;
        }
        return rounded;
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
