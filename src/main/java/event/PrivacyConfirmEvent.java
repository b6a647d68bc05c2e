package event;

/**
 * Posted when entry into the private space was confirmed.
 */
public class PrivacyConfirmEvent {
}
