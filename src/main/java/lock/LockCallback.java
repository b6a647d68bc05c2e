package lock;

/**
 * The lock screen behind a lock view: told when the right code was entered, or when the user gave
 * up.
 */
public interface LockCallback {
    void onUnlocked();

    default void onLockCancel() {
    }
}
