package util;

/**
 * Class-name checks.
 */
public final class ClassUtil {
    private ClassUtil() {
    }

    /**
     * True when the name is the class's full name (an inner class name matches too).
     */
    public static boolean matches(String className, Class<?> clazz) {
        return className != null && clazz != null
                && (className.equals(clazz.getName()) || className.equals(clazz.getCanonicalName()));
    }
}
