package callback;

/**
 * Told the height of the navigation bar at the bottom of a preview screen, so that content can
 * stay above it.
 */
public interface InsetListener {
    void onNavBarInset(int inset);

    /** Same as {@link #onNavBarInset}. */
    default void onBottomInsetChanged(int inset) {
        onNavBarInset(inset);
    }
}
