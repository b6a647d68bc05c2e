package data;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.gallery.db.DataManager;

/**
 * Read access to the media library for scans.
 */
public class MediaRepository {

    private static final MediaRepository INSTANCE = new MediaRepository();

    private MediaRepository() {
    }

    public static MediaRepository getInstance() {
        return INSTANCE;
    }

    /** Every photo and video, newest first. */
    public List<ImageEntity> getAllImages() {
        return DataManager.getInstance().getAllImages();
    }
}
