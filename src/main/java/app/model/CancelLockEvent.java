package app.model;

/**
 * Posted when the user leaves the lock screen without unlocking; private screens close.
 */
public class CancelLockEvent {
}
