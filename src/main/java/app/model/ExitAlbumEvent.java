package app.model;

/**
 * Posted when an opened album no longer exists (for example emptied); its screens close.
 */
public class ExitAlbumEvent {
}
