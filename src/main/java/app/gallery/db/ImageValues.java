/*
 * Turns one item into ContentValues keyed by MediaStore's own column constants. Times are
 * converted to the units MediaStore expects, and duration is added only for videos.
 */
package app.gallery.db;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

/**
 * MediaStore columns of an item, for telling the media store about a file the app wrote.
 */
public class ImageValues {

    private ImageValues() {
    }

    public static ContentValues toContentValues(ImageEntity image) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, image.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, image.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, image.getMimeType());
        values.put(MediaStore.MediaColumns.SIZE, image.getSize());
        // MediaStore keeps DATE_MODIFIED in seconds, while the entity holds milliseconds. For
        // example, 1,234,567 ms becomes 1,234 s, and the remainder is dropped.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, image.getLastModify() / 1000L);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, image.getDateTaken());
        values.put(MediaStore.MediaColumns.WIDTH, image.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, image.getHeight());
        values.put(MediaStore.MediaColumns.ORIENTATION, image.getOrientation());
        // Photos carry no DURATION key at all, rather than a 0.
        if (image.isVideo()) {
            values.put(MediaStore.MediaColumns.DURATION, image.getDuration());
        }
        return values;
    }
}
