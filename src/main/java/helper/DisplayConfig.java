package helper;

/**
 * Display settings of the picker and similar-photo grids.
 */
public final class DisplayConfig {
    /**
     * Columns of the similar-photo grid.
     */
    public static int spanCount = 4;

    /**
     * Groups are numbered from the last one down (n..1) instead of 1..n.
     */
    public static boolean reverseOrder = false;

    /**
     * The picker grid opens scrolled to its end (the newest items) instead of its start.
     */
    public static boolean startAtEnd = false;

    private DisplayConfig() {
    }
}
