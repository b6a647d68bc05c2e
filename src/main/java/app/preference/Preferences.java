/*
 * Keeps the sort order in the "preferences" store through one shared instance, made on first use.
 */
package app.preference;

import xf.BasePreferences;

/**
 * Preferences of SortPopup: the chosen sort order, one of SortOptions (date by default).
 */
public class Preferences extends BasePreferences {

    private static volatile Preferences instance;

    private Preferences() {
        super("preferences");
    }

    public static Preferences getInstance() {
        if (instance == null) {
            synchronized (Preferences.class) {
                // Checked again under the lock so that racing threads make only one instance;
                // volatile lets every thread see it fully built.
                if (instance == null) {
                    instance = new Preferences();
                }
            }
        }
        return instance;
    }

    public int getSortMode() {
        // Date order until a mode is saved.
        return getInt("key_sort_mode", SortOptions.DATE);
    }

    public void setSortMode(int mode) {
        putInt("key_sort_mode", mode);
    }
}
