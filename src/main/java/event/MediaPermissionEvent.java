package event;

/**
 * Posted after the media permission was granted.
 */
public class MediaPermissionEvent {
}
