package callback;

/**
 * Listener of the full-screen preview opening over a screen and closing again. A page that must
 * keep its scroll position overrides {@link #saveState()} (called as the preview starts showing)
 * and {@link #restoreState()} (called once it has hidden).
 */
public interface ScrollCallback {
    default void onShowStart() {
        saveState();
    }

    default void onShowEnd() {
    }

    default void onHideStart() {
    }

    default void onHideEnd() {
        restoreState();
    }

    default void saveState() {
    }

    default void restoreState() {
    }
}
