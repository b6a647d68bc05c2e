package app.path;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Album folders are stored relative to the primary storage ("/DCIM/Camera"); this turns them into
 * absolute paths and back. Paths on other volumes stay absolute.
 */
public final class PathHelper {
    private PathHelper() {
    }

    private static String root() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The absolute folder of the album path, without a trailing separator.
     */
    public static String resolveAlbumDir(String albumPath) {
        if (TextUtils.isEmpty(albumPath)) {
            return root();
        }
        String path = albumPath.endsWith(File.separator) && albumPath.length() > 1
                ? albumPath.substring(0, albumPath.length() - 1) : albumPath;
        if (path.startsWith(root()) || path.startsWith("/storage/") || path.startsWith("/mnt/")) {
            return path;
        }
        return root() + (path.startsWith(File.separator) ? path : File.separator + path);
    }

    /**
     * The path relative to the primary storage, starting with a separator; paths elsewhere are
     * returned as given.
     */
    public static String toRelativePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String root = root();
        if (path.equals(root)) {
            return File.separator;
        }
        if (path.startsWith(root + File.separator)) {
            return path.substring(root.length());
        }
        return path;
    }
}
