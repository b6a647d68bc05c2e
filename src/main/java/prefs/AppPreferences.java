package prefs;

import xf.BasePreferences;

/**
 * Small app-wide choices kept apart from AppSettings.
 */
public class AppPreferences extends BasePreferences {

    private static volatile AppPreferences instance;

    private AppPreferences() {
        super("app_option_sp");
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    /** Minutes chosen in the timeout dialog; 0 = none chosen. */
    public int getTimeOption() {
        return getInt("key_time_option", 0);
    }

    public void setTimeOption(int minutes) {
        putInt("key_time_option", minutes);
    }
}
