package event;

/**
 * Posted after a group (album folder) was changed, created or moved.
 */
public class GroupChangedEvent {
}
