package app.util;

/**
 * Null-safe equality checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True when both are null or they are equal.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }
}
