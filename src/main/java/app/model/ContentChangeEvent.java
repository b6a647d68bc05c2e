package app.model;

/**
 * Posted when the media content changed and selection pages should reload.
 */
public class ContentChangeEvent {
}
