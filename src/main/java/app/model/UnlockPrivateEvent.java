package app.model;

/**
 * Posted when the private space was unlocked; the lock overlay hides.
 */
public class UnlockPrivateEvent {
}
