package data;

import app.gallery.db.MediaDataSource;

/**
 * Reloads the media library after the app changed files or got storage access.
 */
public class MediaRefresher {

    private static final MediaRefresher INSTANCE = new MediaRefresher();

    private MediaRefresher() {
    }

    public static MediaRefresher getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        MediaDataSource.getInstance().refresh();
    }

    public void reloadMedia() {
        refresh();
    }

    public void refreshAll() {
        refresh();
    }
}
