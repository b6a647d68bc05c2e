package app.gallery.db;

public class DataManager {
    public static DataManager getInstance() { return null; }
}
