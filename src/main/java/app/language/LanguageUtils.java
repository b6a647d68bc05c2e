package app.language;

import android.content.Context;
import android.os.Build;

import com.lb.library.ActivityTracker;

import java.util.Locale;

/**
 * The language the app shows its texts in.
 */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /**
     * The locale of the app's current configuration (the user's chosen app language, else the
     * device's).
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale() {
        Context context = ActivityTracker.getInstance().getContext();
        if (context == null) {
            return Locale.getDefault();
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
