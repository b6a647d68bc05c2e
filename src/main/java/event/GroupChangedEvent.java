package event;

/**
 * Posted after a group (album folder) was changed, created or moved; the album and group pages
 * reload on it as on any data change.
 */
public class GroupChangedEvent extends app.model.DataChangeEvent {
}
