package util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * System bar set-up for screens and dialog windows: colours, light or dark bar icons, and drawing
 * the content behind the status bar. The versions of the app call these under several names.
 */
public final class WindowUtils {
    /**
     * Views that already got the status bar inset.
     */
    private static final java.util.Map<View, Boolean> FITTED = new java.util.WeakHashMap<>();

    private WindowUtils() {
    }

    /**
     * Sets up the window's bars.
     *
     * @param fullscreen        hide the status bar altogether
     * @param statusBarColor    status bar colour (0 = transparent)
     * @param drawBehindBars    lay the content out behind the status bar (edge to edge)
     * @param lightStatusBar    dark icons on a light status bar
     * @param navigationBarColor navigation bar colour (0 = transparent)
     */
    public static void setupWindow(Activity activity, boolean fullscreen, int statusBarColor,
                                   boolean drawBehindBars, boolean lightStatusBar, int navigationBarColor) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (drawBehindBars) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
        setLightStatusBar(activity, lightStatusBar);
    }

    public static void setup(Activity activity, boolean fullscreen, int statusBarColor,
                             boolean drawBehindBars, boolean lightStatusBar, int navigationBarColor) {
        setupWindow(activity, fullscreen, statusBarColor, drawBehindBars, lightStatusBar, navigationBarColor);
    }

    public static void applyWindowFlags(Activity activity, boolean fullscreen, int statusBarColor,
                                        boolean drawBehindBars, boolean lightStatusBar, int navigationBarColor) {
        setupWindow(activity, fullscreen, statusBarColor, drawBehindBars, lightStatusBar, navigationBarColor);
    }

    /**
     * Transparent status bar with the content behind it.
     */
    public static void setupWindow(Activity activity, boolean fullscreen, boolean drawBehindBars) {
        setupWindow(activity, fullscreen, Color.TRANSPARENT, drawBehindBars, false, 0);
    }

    /**
     * Transparent bars with the content drawn behind them.
     */
    public static void setupTranslucentBars(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Bar colours and icon shade, keeping the current layout flags.
     */
    public static void setSystemBarStyle(Activity activity, boolean fullscreen, int statusBarColor,
                                         boolean lightStatusBar, int navigationBarColor) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setStatusBarColor(statusBarColor);
        if (navigationBarColor != 0) {
            window.setNavigationBarColor(navigationBarColor);
        }
        setLightStatusBar(activity, lightStatusBar);
    }

    /**
     * Transparent status bar drawn over the content, with dark icons when lightStatusBar is set.
     */
    public static void setStatusBarStyle(Activity activity, boolean lightStatusBar, boolean drawBehindBars) {
        setupWindow(activity, false, Color.TRANSPARENT, drawBehindBars, lightStatusBar, 0);
    }

    /**
     * Dark status bar icons when light is set (API 23+), light icons otherwise.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Styles a dialog's window: bar colours, light icons, dimming and background.
     */
    public static void setupSystemBars(Window window, int statusBarColor, int navigationBarColor,
                                       boolean lightStatusBar, boolean lightNavigationBar, int backgroundColor) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(backgroundColor));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 23) {
            flags = lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            flags = lightNavigationBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Like {@link #setupSystemBars}, with dark or light icons on both bars and dimming behind the
     * window when dimBehind is set.
     */
    public static void applyWindowStyle(Window window, int statusBarColor, int navigationBarColor,
                                        boolean lightBars, boolean dimBehind, int backgroundColor) {
        if (window == null) {
            return;
        }
        setupSystemBars(window, statusBarColor, navigationBarColor, lightBars, lightBars, backgroundColor);
        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Height of the status bar in pixels.
     */
    public static int getStatusBarHeight(android.content.Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Makes the view (a spacer or a bar placed under the status bar) as tall as the status bar
     * needs by adding its height to the top padding, once per view.
     */
    public static void fitStatusBar(View view) {
        if (view == null || FITTED.containsKey(view)) {
            return;
        }
        FITTED.put(view, Boolean.TRUE);
        int inset = getStatusBarHeight(view.getContext());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + inset, view.getPaddingRight(), view.getPaddingBottom());
        if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
            view.getLayoutParams().height += inset;
        }
    }

    public static void setTopInset(View view) {
        fitStatusBar(view);
    }

    public static void applyStatusBarInset(View view) {
        fitStatusBar(view);
    }
}
