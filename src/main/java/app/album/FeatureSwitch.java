/*
 * Feature gate fixed to off: isFeatureEnabled returns false on every call.
 */
package app.album;

public abstract class FeatureSwitch {

    public static boolean isFeatureEnabled() {
        return false;
    }
}
