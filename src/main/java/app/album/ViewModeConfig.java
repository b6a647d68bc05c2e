package app.album;

import prefs.ViewPreferences;

/**
 * Lock settings of the private space: when it locks again and how it is unlocked.
 */
public class ViewModeConfig {

    private static ViewModeConfig instance;
    private int lockTime;
    private int lockType;

    /**
     * Both values are read from ViewPreferences once, on the first getInstance. The setters change
     * only the in-memory values.
     */
    private ViewModeConfig() {
        this.lockTime = ViewPreferences.getInstance().getLockTime();
        this.lockType = ViewPreferences.getInstance().getLockType();
    }

    public static ViewModeConfig getInstance() {
        if (instance == null) {
            instance = new ViewModeConfig();
        }
        return instance;
    }

    /* How the private space is unlocked: 1 PIN, otherwise password/pattern. */
    public int getLockType() {
        return lockType;
    }

    //是mode3
    public boolean isModeThree() {
        return this.lockTime == 3;
    }

    //不是mode3
    public boolean isNotModeThree() {
        // Exact negation of isModeThree, so 0 and any unknown mode count as not mode 3.
        return this.lockTime != 3;
    }

    //是mode2
    public boolean isModeTwo() {
        return this.lockTime == 2;
    }

    //是mode1
    public boolean isModeOne() {
        return this.lockTime == 1;
    }

    //设置lockTime
    public void setLockTime(int newMode) {
        this.lockTime = newMode;
    }

    //设置lockType
    public void setLockType(int lockType) {
        this.lockType = lockType;
    }
}
