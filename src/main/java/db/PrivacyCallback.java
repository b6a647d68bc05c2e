package db;

/**
 * Told the outcome of the private-space lock screen.
 */
public interface PrivacyCallback {

    /** The user unlocked. */
    void onPrivacyConfirm();

    /** The user left the lock screen without unlocking. */
    void onPrivacyCancel();
}
