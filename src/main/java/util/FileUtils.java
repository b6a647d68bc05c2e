package util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.lb.library.ActivityTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File-name and storage helpers: existence, name parts, the app's base folder, and the storage
 * volumes (internal storage first, then removable cards).
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * A storage volume: its root path and free space in bytes.
     */
    public static class StorageVolume {
        public final String path;
        public final long size;
        public final long totalSize;

        public StorageVolume(String path, long size, long totalSize) {
            this.path = path;
            this.size = size;
            this.totalSize = totalSize;
        }
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isExist(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /**
     * The file name without its extension, e.g. "a" for "/x/a.jpg" (the form used for titles and
     * for matching subtitles to a video); empty for null.
     */
    public static String getFileName(String path) {
        return getBaseName(path);
    }

    /**
     * The file name with its extension ("a.jpg"), or without it when withExtension is false.
     */
    public static String getFileName(String path, boolean withExtension) {
        return withExtension ? lastSegment(path) : getBaseName(path);
    }

    private static String lastSegment(String path) {
        if (path == null) {
            return "";
        }
        String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        int slash = trimmed.lastIndexOf('/');
        return slash >= 0 ? trimmed.substring(slash + 1) : trimmed;
    }

    /**
     * The file name as shown to the user (with its extension).
     */
    public static String getDisplayName(String path) {
        return lastSegment(path);
    }

    /**
     * The file name without its extension, e.g. "a" for "/x/a.jpg". A leading dot is part of the
     * name, not an extension.
     */
    public static String getBaseName(String path) {
        String name = lastSegment(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without the dot ("jpg"), empty when there is none.
     */
    public static String getExtension(String path) {
        return getExtension(path, false);
    }

    /**
     * The extension, with its leading dot (".jpg") when withDot is set; empty when there is none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = lastSegment(path);
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The parent folder of the path, ending in "/".
     */
    public static String getParentDir(String path) {
        String parent = path == null ? null : new File(path).getParent();
        return parent == null ? "/" : parent + "/";
    }

    /**
     * The app's own folder in external storage (its external files dir), ending in "/". It needs
     * no permission on any SDK level.
     */
    public static String getBaseDir() {
        Context context = ActivityTracker.getInstance().getContext();
        File dir = context != null ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), "GalleryStory");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Same as {@link #getBaseDir()}.
     */
    public static String getRootPath() {
        return getBaseDir();
    }

    /**
     * Root paths of the mounted storage volumes: the primary (internal) storage first, then
     * removable cards.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        paths.add(primary);
        File[] dirs = context != null ? context.getExternalFilesDirs(null) : null;
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                // The app folder is <root>/Android/data/<package>/files.
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                String root = index > 0 ? path.substring(0, index) : null;
                if (root != null && !paths.contains(root) && new File(root).canRead()) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }

    /**
     * Same as {@link #getStoragePaths(Context)}.
     */
    public static List<String> getStorageRoots(Context context) {
        return getStoragePaths(context);
    }

    /**
     * The free and total space of the volume at the path; zero when it can't be read.
     */
    public static StorageVolume getStorageVolume(String path) {
        try {
            StatFs stat = new StatFs(path);
            return new StorageVolume(path, stat.getAvailableBytes(), stat.getTotalBytes());
        } catch (RuntimeException e) {
            return new StorageVolume(path, 0L, 0L);
        }
    }

    /**
     * True for a path on a removable storage card (not on the primary storage); such albums carry
     * the card mark.
     */
    public static boolean isSdCardPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.startsWith(primary)) {
            return false;
        }
        List<String> roots = getStoragePaths(ActivityTracker.getInstance().getContext());
        for (int i = 1; i < roots.size(); i++) {
            if (path.startsWith(roots.get(i))) {
                return true;
            }
        }
        return false;
    }

    /** Same as {@link #isSdCardPath(String)}. */
    public static boolean isFlaggedPath(String path) {
        return isSdCardPath(path);
    }

    /** Same as {@link #isSdCardPath(String)}. */
    public static boolean isSecurePath(String path) {
        return isSdCardPath(path);
    }

    /** Same as {@link #isSdCardPath(String)}. */
    public static boolean isPrivatePath(String path) {
        return isSdCardPath(path);
    }

    /** Same as {@link #isSdCardPath(String)}. */
    public static boolean isProtectedPath(String path) {
        return isSdCardPath(path);
    }
}
