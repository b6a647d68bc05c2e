package event;

/**
 * Posted to close the private-space screens.
 */
public class ClosePrivacyEvent {
}
