package skin;

import android.content.Context;
import android.content.res.Configuration;

import app.gallery.AppSettings;

import ui.theme.Theme;
import ui.theme.ThemeCallback;
import ui.theme.ThemeManager;
import ui.theme.ThemeProvider;

/**
 * Serves the light or the dark ThemeColors. The starting theme follows AppSettings' theme mode:
 * 0 follows the system night mode, 1 is light, 2 is dark. Setting a theme tells every listener
 * registered with ThemeManager.
 */
public class GalleryThemeProvider implements ThemeProvider {
    private final ThemeColors lightTheme = new ThemeColors(false);
    private final ThemeColors darkTheme = new ThemeColors(true);
    private ThemeColors current;

    public GalleryThemeProvider(Context context) {
        current = pick(context, AppSettings.getInstance().getThemeMode());
    }

    /**
     * The theme a mode stands for under the context's configuration.
     */
    public ThemeColors pick(Context context, int mode) {
        if (mode == 0) {
            int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return night == Configuration.UI_MODE_NIGHT_YES ? darkTheme : lightTheme;
        }
        return mode == 2 ? darkTheme : lightTheme;
    }

    public ThemeColors getLightTheme() {
        return lightTheme;
    }

    public ThemeColors getDarkTheme() {
        return darkTheme;
    }

    @Override
    public Theme getTheme() {
        return current;
    }

    @Override
    public ThemeCallback getCallback() {
        return null;
    }

    /**
     * Only ThemeColors are taken; an unchanged theme notifies nobody.
     */
    @Override
    public void setTheme(Theme theme) {
        if (!(theme instanceof ThemeColors) || theme == current) {
            return;
        }
        current = (ThemeColors) theme;
        ThemeManager.getInstance().notifyListeners(current);
    }
}
