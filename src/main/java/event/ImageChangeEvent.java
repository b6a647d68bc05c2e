package event;

/**
 * Posted when an image shown in a preview changed.
 */
public class ImageChangeEvent {
}
