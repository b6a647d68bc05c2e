package events;

/**
 * Posted after an album or group list changed (rename, move, create, delete); the album and group
 * pages reload on it as on any data change.
 */
public class ListChangedEvent extends app.model.DataChangeEvent {
}
