package util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Makes the status bar transparent with the screen's content laid out behind it; screens then pad
 * their top bar (see {@link WindowUtils#fitStatusBar}). init, setup, apply and
 * applyTranslucentStatusBar are the names the versions of the app use.
 */
public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static void applyTranslucentStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void init(Activity activity) {
        applyTranslucentStatusBar(activity);
    }

    public static void setup(Activity activity) {
        applyTranslucentStatusBar(activity);
    }

    public static void apply(Activity activity) {
        applyTranslucentStatusBar(activity);
    }
}
