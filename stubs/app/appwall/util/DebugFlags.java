/* Stand-in for the app-wall SDK's debug switch. */
package app.appwall.util;

/**
 * Whether the app wall logs its errors.
 */
public class DebugFlags {
    private static boolean enabled;

    private DebugFlags() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
