package events;

/**
 * Posted after an album or group list changed (rename, move, create, delete).
 */
public class ListChangedEvent {
}
