package appearance;

import com.lb.library.ActivityTracker;

import app.gallery.AppSettings;

import skin.GalleryThemeProvider;

import ui.theme.ThemeManager;
import ui.theme.ThemeProvider;

/**
 * The chosen theme mode (see ThemeModes). Choosing a mode saves it and makes its theme current,
 * which every theme listener hears.
 */
public final class ThemeModeManager {
    private static final ThemeModeManager INSTANCE = new ThemeModeManager();

    private ThemeModeManager() {
    }

    public static ThemeModeManager getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return AppSettings.getInstance().getThemeMode();
    }

    public void setMode(int mode) {
        AppSettings.getInstance().setThemeMode(mode);
        ThemeProvider provider = ThemeManager.getInstance().getThemeProvider();
        if (provider instanceof GalleryThemeProvider) {
            ThemeManager.getInstance().applyTheme(
                    ((GalleryThemeProvider) provider).pick(ActivityTracker.getInstance().getContext(), mode));
        }
    }
}
