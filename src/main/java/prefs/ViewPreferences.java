package prefs;

import xf.BasePreferences;

/**
 * Saved lock settings of the private space: when it locks again (option 1, 2 or 3) and how it
 * is unlocked (1 PIN, otherwise password/pattern).
 */
public class ViewPreferences extends BasePreferences {

    private static volatile ViewPreferences instance;

    private ViewPreferences() {
        super("privacy_sp");
    }

    public static ViewPreferences getInstance() {
        if (instance == null) {
            synchronized (ViewPreferences.class) {
                if (instance == null) {
                    instance = new ViewPreferences();
                }
            }
        }
        return instance;
    }

    /** When the private space locks again: option 1, 2 or 3. */
    public int getLockTime() {
        return getInt("key_lock_time_option", 3);
    }

    public void setLockTime(int option) {
        putInt("key_lock_time_option", option);
    }

    /** How the private space is unlocked: 1 PIN, otherwise password/pattern. */
    public int getLockType() {
        return getInt("key_lock_type", 1);
    }

    public void setLockType(int type) {
        putInt("key_lock_type", type);
    }

    public String getEmail() {
        return getString("key_email", "");
    }

    public void setEmail(String email) {
        putString("key_email", email);
    }
}
