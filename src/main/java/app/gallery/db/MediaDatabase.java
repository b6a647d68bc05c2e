package app.gallery.db;

public class MediaDatabase {
    public static MediaDatabase getInstance() { return null; }
}
