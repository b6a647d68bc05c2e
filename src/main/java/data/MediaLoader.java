package data;

import com.lb.library.ApplicationHelper;

import app.gallery.db.DataManager;
import app.gallery.db.MediaDataSource;

/**
 * Starts and repeats the loading of the media library (MediaStore into gallery.db).
 */
public class MediaLoader {

    private static final MediaLoader INSTANCE = new MediaLoader();

    private MediaLoader() {
    }

    public static MediaLoader getInstance() {
        return INSTANCE;
    }

    /** Opens the database and starts the first load (and the MediaStore watch) early. */
    public void preload() {
        DataManager.getInstance();
        MediaDataSource.getInstance().start(ApplicationHelper.getInstance().getContext());
    }

    /** Loads MediaStore again, e.g. after storage access was granted. */
    public void reload() {
        DataManager.getInstance();
        MediaDataSource.getInstance().refresh();
    }
}
