package verify;

import app.security.SecurityConfig;

import xf.BasePreferences;

/**
 * State of the e-mail check that lets the user reset the password: the wrong codes entered so
 * far, and when the check was locked after too many of them.
 */
public class VerifyStore extends BasePreferences {
    private static volatile VerifyStore instance;

    private VerifyStore() {
        super("verify_sp");
    }

    public static VerifyStore getInstance() {
        if (instance == null) {
            synchronized (VerifyStore.class) {
                if (instance == null) {
                    instance = new VerifyStore();
                }
            }
        }
        return instance;
    }

    /**
     * The recovery address the codes go to.
     */
    public String getEmail() {
        String email = SecurityConfig.getInstance().getEmail();
        return email == null ? "" : email;
    }

    public int getFailCount() {
        return getInt("key_fail_count", 0);
    }

    public void setFailCount(int count) {
        putInt("key_fail_count", count);
    }

    public int getLockCount() {
        return getInt("key_lock_count", 0);
    }

    public void setLockCount(int count) {
        putInt("key_lock_count", count);
    }

    /**
     * When the check was locked, in ms since the epoch; 0 when it is not.
     */
    public long getLockTime() {
        return getLong("key_lock_time", 0L);
    }

    public void setLockTime(long time) {
        putLong("key_lock_time", time);
    }
}
