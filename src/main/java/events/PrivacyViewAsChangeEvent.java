package events;

/**
 * Posted when the private-space "view as" mode changed.
 */
public class PrivacyViewAsChangeEvent {
}
