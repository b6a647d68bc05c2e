package lock;

import android.text.TextUtils;

import app.gallery.AppSettings;

/**
 * The private space's lock as the file operations see it.
 */
public class LockSettings {

    private static final LockSettings INSTANCE = new LockSettings();

    private LockSettings() {
    }

    public static LockSettings getInstance() {
        return INSTANCE;
    }

    /** The saved password, else the saved pattern; empty when no lock is set. */
    public String getLockCode() {
        String password = AppSettings.getInstance().getPassword();
        if (!TextUtils.isEmpty(password)) {
            return password;
        }
        String pattern = AppSettings.getInstance().getPattern();
        return pattern == null ? "" : pattern;
    }
}
