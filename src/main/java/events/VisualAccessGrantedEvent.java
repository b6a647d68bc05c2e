package events;

/**
 * Posted after partial media access (selected photos) was granted.
 */
public class VisualAccessGrantedEvent {
}
