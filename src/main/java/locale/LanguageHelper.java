package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import app.gallery.AppSettings;

/**
 * The app's language: English when AppSettings' use-English switch is on, else the system
 * language. Screens run on a context carrying it; a screen created under another language is
 * recreated when it comes back to the front.
 */
public final class LanguageHelper {
    private static final Map<Activity, Locale> createdLocales = new WeakHashMap<>();

    private LanguageHelper() {
    }

    public static Locale getAppLocale() {
        if (AppSettings.getInstance().isUseEnglish()) {
            return Locale.ENGLISH;
        }
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * The base context under the app's language; unchanged when it already uses it.
     */
    public static Context wrapContext(Context base) {
        Locale locale = getAppLocale();
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        if (locale.equals(configuration.getLocales().get(0))) {
            return base;
        }
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Puts the app's language into the context's resources, after a configuration change for
     * example.
     */
    @SuppressWarnings("deprecation")
    public static void update(Context context, Configuration newConfig) {
        Locale locale = getAppLocale();
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(newConfig != null ? newConfig : resources.getConfiguration());
        if (!locale.equals(configuration.getLocales().get(0))) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        createdLocales.put(activity, getAppLocale());
    }

    public static void onActivityResume(Activity activity) {
        Locale created = createdLocales.get(activity);
        if (created != null && !created.equals(getAppLocale())) {
            createdLocales.put(activity, getAppLocale());
            activity.recreate();
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        update(activity, newConfig);
    }

    public static void onActivityDestroy(Activity activity) {
        createdLocales.remove(activity);
    }
}
