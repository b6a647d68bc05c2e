package app.model;

/**
 * Posted after the stored media data changed (for example a delete or move), so that pages reload.
 */
public class DataChangeEvent {
}
