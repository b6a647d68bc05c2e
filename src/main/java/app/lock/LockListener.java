package app.lock;

/**
 * The private-space page behind a lock view: told when the right code was entered and when the
 * user taps "forgot password".
 */
public interface LockListener {
    /**
     * Clears the lock state after the right code.
     */
    void resetLock();

    /**
     * Leaves the lock and shows the private content.
     */
    void lockAndExit();

    void onForgotPassword();
}
