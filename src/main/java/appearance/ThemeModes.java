package appearance;

/**
 * The theme modes: 0 follows the system's night setting, 1 is always light, 2 always dark.
 */
public final class ThemeModes {
    public static final int SYSTEM = 0;
    public static final int LIGHT = 1;
    public static final int DARK = 2;

    /**
     * Titles of the modes, indexed by mode.
     */
    public static final int[] TITLES = {
            app.R.string.theme_mode_system, app.R.string.theme_mode_light, app.R.string.theme_mode_dark
    };

    private ThemeModes() {
    }
}
