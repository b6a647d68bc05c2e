package app.album;

public class AlbumSelectionManager {
}
