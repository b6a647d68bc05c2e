package app.model;

/**
 * Posted when the private space locks again; private screens show the lock.
 */
public class LockPrivateEvent {
}
