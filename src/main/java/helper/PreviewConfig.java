package helper;

/**
 * Settings of the full-screen preview.
 */
public final class PreviewConfig {
    /**
     * New items are appended at the end of the preview list (oldest first); otherwise they go to
     * the front (newest first, the gallery's default order).
     */
    public static boolean isNewestLast = false;

    /**
     * Seconds without a touch after which the preview hides its bars.
     */
    public static int autoHideSeconds = 5;

    private PreviewConfig() {
    }
}
