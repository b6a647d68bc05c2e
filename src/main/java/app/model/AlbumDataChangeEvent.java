package app.model;

/**
 * Posted when the contents of albums changed and album pages should reload.
 */
public class AlbumDataChangeEvent {
}
