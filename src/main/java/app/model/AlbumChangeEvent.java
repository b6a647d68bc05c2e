package app.model;

/**
 * Posted after albums were created, renamed, moved or hidden, so that album lists reload.
 */
public class AlbumChangeEvent {
}
