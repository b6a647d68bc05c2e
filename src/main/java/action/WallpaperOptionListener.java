package action;

/**
 * Receives the choice made in the set-as-wallpaper sheet: home screen, lock screen, both, or
 * another app ("set as...").
 */
public interface WallpaperOptionListener {
    void onHome();

    void onLock();

    void onBoth();

    /**
     * Hands the picture to another app (the system "set as" chooser).
     */
    void onSetAs();

    /** Same as {@link #onHome()}. */
    default void onSetHomeScreen() {
        onHome();
    }

    /** Same as {@link #onLock()}. */
    default void onSetLockScreen() {
        onLock();
    }

    /** Same as {@link #onBoth()}. */
    default void onSetBoth() {
        onBoth();
    }

    /** Same as {@link #onSetAs()}. */
    default void onSetOther() {
        onSetAs();
    }
}
