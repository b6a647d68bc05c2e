package event;

/**
 * Posted when an image shown in a preview was rotated.
 */
public class ImageRotateEvent {
}
