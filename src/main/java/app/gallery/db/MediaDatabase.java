package app.gallery.db;

/**
 * The media library as pull-to-refresh sees it: reloading reads MediaStore again.
 */
public class MediaDatabase {

    private static final MediaDatabase INSTANCE = new MediaDatabase();

    private MediaDatabase() {
    }

    public static MediaDatabase getInstance() {
        return INSTANCE;
    }

    /** Reads MediaStore again in the background; the pages reload on the change event. */
    public void reload() {
        MediaDataSource.getInstance().refresh();
    }
}
