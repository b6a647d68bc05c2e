package storage;

import android.text.TextUtils;

import java.io.File;

/**
 * Builds file and folder paths.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * The parent path and the name joined by one separator.
     */
    public static String join(String parent, String name) {
        if (TextUtils.isEmpty(parent)) {
            return name;
        }
        String base = parent.endsWith(File.separator) ? parent.substring(0, parent.length() - 1) : parent;
        String child = name != null && name.startsWith(File.separator) ? name.substring(1) : name;
        return base + File.separator + child;
    }

    /**
     * The path of the file after renaming it to newName in the same folder; the old extension is
     * kept.
     */
    public static String renamePath(String path, String newName) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot > 0 ? name.substring(dot) : "";
        return join(file.getParent(), newName + extension);
    }

    /**
     * The path of the folder after renaming it to newName beside itself.
     */
    public static String renameFolder(String folderPath, String newName) {
        String path = folderPath.endsWith(File.separator) && folderPath.length() > 1
                ? folderPath.substring(0, folderPath.length() - 1) : folderPath;
        return join(new File(path).getParent(), newName);
    }

    /**
     * The file name with its extension, or null for an empty path.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String name = new File(path).getName();
        return name.isEmpty() ? null : name;
    }

    /**
     * The name of the folder that holds the file at path, or "" at the root.
     */
    public static String getParentName(String path) {
        File parent = new File(path).getParentFile();
        return parent != null ? parent.getName() : "";
    }
}
