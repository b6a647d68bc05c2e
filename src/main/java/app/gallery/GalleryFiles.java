package app.gallery;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.Collections;

/**
 * File helpers of the gallery's own file jobs (copy, move, rotate).
 */
public final class GalleryFiles {

    private GalleryFiles() {
    }

    /**
     * Deletes the file left at a path, e.g. the source of a move whose copy across storages could
     * not remove it. True when nothing is left there.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.isFile() || file.delete() || !file.exists();
    }

    /**
     * The system's write request (Android 11 and later) for an item the app may not rewrite by
     * itself, for {@code StorageAccess.requestWriteAccess}; null when there is none to ask.
     */
    public static PendingIntent createWriteRequest(Context context, ImageEntity image) {
        if (Build.VERSION.SDK_INT < 30 || image == null || image.isStoredInApp()) {
            return null;
        }
        Uri uri = ImageUriHelper.getUriFromPath(context, image.getDataPath());
        if (uri == null) {
            return null;
        }
        try {
            return MediaStore.createWriteRequest(context.getContentResolver(), Collections.singletonList(uri));
        } catch (RuntimeException e) {
            // The media index refused the request.
            return null;
        }
    }
}
