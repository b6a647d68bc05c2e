/*
 * Detects MIUI-based builds once and caches the answer in a static Boolean.
 */
package util;

import android.os.Build;

/**
 * Recognises vendor system builds.
 */
public final class RomUtils {
    private static Boolean miui;

    private RomUtils() {
    }

    /**
     * True on Xiaomi's MIUI / HyperOS builds (they set ro.miui.ui.version.name).
     */
    public static boolean isMiui() {
        if (miui == null) {
            String version = getSystemProperty("ro.miui.ui.version.name");
            // An empty or absent property still counts as MIUI when the manufacturer is Xiaomi.
            miui = (version != null && !version.isEmpty()) || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
        return miui;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // SystemProperties is reached by reflection; any failure yields null, leaving the
            // manufacturer check to decide.
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
