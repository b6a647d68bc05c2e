package app.model;

/**
 * Posted when hiding of private albums changed.
 */
public class PrivacyChangeEvent {
}
