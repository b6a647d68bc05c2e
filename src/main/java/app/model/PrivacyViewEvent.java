package app.model;

/**
 * Posted when the private-space view mode changed.
 */
public class PrivacyViewEvent {
}
