package display;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen (immersive) window modes.
 */
public final class ImmersiveUtil {
    private ImmersiveUtil() {
    }

    /**
     * Lays the content out behind both system bars, which stay visible but transparent.
     */
    public static void setImmersive(Activity activity, boolean immersive) {
        if (activity == null) {
            return;
        }
        setTranslucentStatus(activity, immersive);
        setTranslucentNavigation(activity, immersive);
        setLayoutFullScreen(activity, immersive);
    }

    /**
     * A transparent status bar drawn over the content.
     */
    public static void setTranslucentStatus(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (translucent) {
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
    }

    /**
     * A transparent navigation bar drawn over the content.
     */
    public static void setTranslucentNavigation(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (translucent) {
            window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        }
        setFlags(window, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, translucent);
    }

    /**
     * The content is laid out from the top of the screen, behind the status bar.
     */
    public static void setLayoutFullScreen(Activity activity, boolean fullScreen) {
        setFlags(activity.getWindow(), View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, fullScreen);
    }

    private static void setFlags(Window window, int flags, boolean on) {
        View decor = window.getDecorView();
        int current = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? current | flags : current & ~flags);
    }
}
