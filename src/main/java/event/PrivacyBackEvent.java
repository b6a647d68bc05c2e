package event;

/**
 * Posted when the user backs out of the private space.
 */
public class PrivacyBackEvent {
}
