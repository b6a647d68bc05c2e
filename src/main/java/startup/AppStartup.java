package startup;

import android.app.Application;

import com.lb.library.ActivityTracker;

import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.imageload.ImageLoader;

import locale.LanguageHelper;

import skin.GalleryThemeProvider;

import ui.theme.ThemeManager;

/**
 * The app's one-time set-up, run from the application's onCreate: the activity tracker, the
 * trash's keeping time, the timeline's date view, the theme provider, the image loader's sizes and
 * the app language.
 */
public class AppStartup {
    private static boolean initialized;

    public void onInit(Application application) {
        synchronized (AppStartup.class) {
            if (initialized) {
                return;
            }
            initialized = true;
        }
        ActivityTracker.getInstance().init(application);
        // The trash keeps items for the stored number of days from the start on.
        AppConfig.keepDays = AppSettings.getInstance().getTrashTime();
        AppConfig.recycleDays = AppConfig.trashCount = AppConfig.keepDays;
        // The timeline opens by day or by month as it was left.
        AppConfig.currentDateView = AppSettings.getInstance().getDateViewType();
        ThemeManager.getInstance().setProvider(new GalleryThemeProvider(application), true);
        ImageLoader.init(application);
        LanguageHelper.update(application, application.getResources().getConfiguration());
    }
}
