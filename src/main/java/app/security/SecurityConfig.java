package app.security;

import app.album.ViewModeConfig;
import app.gallery.AppSettings;
import prefs.ViewPreferences;

/**
 * Changes to the private space's lock settings: saved, and applied to the running app.
 */
public class SecurityConfig {

    private static final SecurityConfig INSTANCE = new SecurityConfig();

    private SecurityConfig() {
    }

    public static SecurityConfig getInstance() {
        return INSTANCE;
    }

    /** When the private space locks again: option 1, 2 or 3. */
    public void setLockTime(int option) {
        ViewPreferences.getInstance().setLockTime(option);
        ViewModeConfig.getInstance().setLockTime(option);
    }

    /** How the private space is unlocked: 0 pattern, 1 password. */
    public void setLockType(int type) {
        ViewPreferences.getInstance().setLockType(type);
        ViewModeConfig.getInstance().setLockType(type);
        AppSettings.getInstance().setLockStyle(type);
    }

    /** Recovery e-mail address; empty when none is set. */
    public String getEmail() {
        return ViewPreferences.getInstance().getEmail();
    }
}
