package app.model;

/**
 * Posted after an album cover was set.
 */
public class CoverChangedEvent {
}
