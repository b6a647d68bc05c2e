package app.model;

/**
 * Posted after an album cover was set; the album pages reload on it as on any data change.
 */
public class CoverChangedEvent extends DataChangeEvent {
}
