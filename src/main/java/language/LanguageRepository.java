/*
 * Reads and writes the chosen subtitle languages in private shared preferences, finding the
 * context through ActivityTracker. Saving joins the Language codes with commas; reading splits
 * them back, resolves each with Language.forCode and falls back to the default language, so
 * callers always get at least one entry.
 */
package language;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lb.country.Language;
import com.lb.library.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages the user searches subtitles in, stored as a comma-separated list of codes. The
 * device language is the default.
 */
public final class LanguageRepository {
    private static final String PREFS = "subtitle_languages";
    private static final String KEY_SELECTED = "selected_languages";

    private LanguageRepository() {
    }

    /**
     * Every language that can be chosen.
     */
    public static List<Language> getAllLanguages() {
        // A copy, so callers can change the list without touching Language's own.
        return new ArrayList<>(Language.getLanguages());
    }

    /**
     * The chosen languages, in the order they were chosen; a new list the caller may change.
     */
    public static List<Language> getSelectedLanguages() {
        List<Language> result = new ArrayList<>();
        SharedPreferences prefs = getPrefs();
        // With no context yet the preferences are null and the result falls through to the default
        // language.
        String stored = prefs == null ? null : prefs.getString(KEY_SELECTED, null);
        if (!TextUtils.isEmpty(stored)) {
            // Codes forCode does not resolve, and repeats, are skipped: "en,fr,en" gives en and fr
            // in that order.
            for (String code : stored.split(",")) {
                Language language = Language.forCode(code);
                if (language != null && !result.contains(language)) {
                    result.add(language);
                }
            }
        }
        if (result.isEmpty()) {
            result.add(Language.getDefault());
        }
        return result;
    }

    public static void saveSelectedLanguages(List<?> languages) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null || languages == null) {
            return;
        }
        StringBuilder codes = new StringBuilder();
        // Entries that are not Language objects are skipped; an empty list stores "", which
        // getSelectedLanguages reads back as the default language.
        for (Object item : languages) {
            if (item instanceof Language) {
                if (codes.length() > 0) {
                    codes.append(',');
                }
                codes.append(((Language) item).getCode());
            }
        }
        prefs.edit().putString(KEY_SELECTED, codes.toString()).apply();
    }

    private static SharedPreferences getPrefs() {
        // Null until ActivityTracker has a context; both public calls then fall back or do
        // nothing.
        Context context = ActivityTracker.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
