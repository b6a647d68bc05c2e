package helper;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness of one window.
 */
public final class BrightnessUtils {
    private BrightnessUtils() {
    }

    /**
     * Sets the window's brightness from 0 to 1; a negative value returns to the system setting.
     */
    public static void setBrightness(Activity activity, float brightness) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(1f, brightness);
        activity.getWindow().setAttributes(params);
    }
}
