package app.model;

/**
 * Posted when the number of album grid columns changed.
 */
public class AlbumColumnsChangeEvent {
}
