package app.gallery.db;

public class MediaDataSource {
    public static MediaDataSource getInstance() { return null; }
}
