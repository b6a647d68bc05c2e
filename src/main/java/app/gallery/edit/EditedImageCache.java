package app.gallery.edit;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Items the editor saved during this run, with their new sizes, until the media library has
 * caught up with the files (sorting by size takes their sizes from here).
 */
public class EditedImageCache {

    private static final List<ImageEntity> IMAGES = new ArrayList<>();

    private EditedImageCache() {
    }

    /** Remembers an edited item (replacing an earlier entry of the same file). */
    public static synchronized void put(ImageEntity image) {
        IMAGES.remove(image);
        IMAGES.add(image);
    }

    /** The edited items (a copy). */
    public static synchronized List<ImageEntity> getImages() {
        return new ArrayList<>(IMAGES);
    }

    public static synchronized void clear() {
        IMAGES.clear();
    }
}
