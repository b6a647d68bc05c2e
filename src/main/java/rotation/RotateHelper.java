package rotation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import storage.StorageAccess;

/**
 * Rotates image files and keeps a version number per path and per id that changes whenever a
 * file is rotated, so that cached thumbnails keyed with it are loaded again.
 */
public final class RotateHelper {
    private static final Map<String, Integer> PATH_VERSIONS = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> ID_VERSIONS = new ConcurrentHashMap<>();

    private RotateHelper() {
    }

    /**
     * True when the app may rewrite media files directly: below Android 10, with legacy storage,
     * or with all-files access.
     */
    public static boolean canWrite() {
        return Build.VERSION.SDK_INT < 29 || Environment.isExternalStorageLegacy() || StorageAccess.isGranted();
    }

    public static void invalidatePath(String path) {
        if (path != null) {
            PATH_VERSIONS.merge(path, 1, Integer::sum);
        }
    }

    public static void invalidateId(long id) {
        ID_VERSIONS.merge(id, 1, Integer::sum);
    }

    /**
     * How often the file at the path was rotated in this run (0 if never).
     */
    public static int getVersion(String path) {
        Integer version = path == null ? null : PATH_VERSIONS.get(path);
        return version == null ? 0 : version;
    }

    public static int getVersion(long id) {
        Integer version = ID_VERSIONS.get(id);
        return version == null ? 0 : version;
    }

    /**
     * Turns the image file clockwise by the given degrees (a multiple of 90). A JPEG gets its
     * EXIF orientation changed, without re-encoding; PNG and WebP files are decoded, turned and
     * written back. Returns whether the file now shows the turn.
     */
    public static boolean rotateFile(Activity activity, ImageEntity image, int degrees) {
        String path = image.getDataPath();
        if (path == null || !new File(path).canWrite()) {
            return false;
        }
        int turn = ((degrees % 360) + 360) % 360;
        if (turn == 0) {
            return true;
        }
        String lower = path.toLowerCase();
        try {
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                ExifInterface exif = new ExifInterface(path);
                if (exif.isFlipped()) {
                    exif.rotate(turn);
                } else {
                    int total = (exif.getRotationDegrees() + turn) % 360;
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(toExifOrientation(total)));
                }
                exif.saveAttributes();
                return true;
            }
            Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : null;
            if (format == null) {
                return false;
            }
            Bitmap source = BitmapFactory.decodeFile(path);
            if (source == null) {
                return false;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(turn);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            File temp = new File(path + ".tmp");
            boolean written = false;
            try {
                boolean compressed;
                try (OutputStream out = new FileOutputStream(temp)) {
                    compressed = rotated.compress(format, 100, out);
                }
                written = compressed && temp.renameTo(new File(path));
                return written;
            } finally {
                if (!written) {
                    temp.delete();
                }
                if (rotated != source) {
                    rotated.recycle();
                }
                source.recycle();
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            return false;
        }
    }

    private static int toExifOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
