package filesystem;

import android.content.Context;

import java.io.File;

import app.gallery.StoragePaths;

/**
 * Destination paths of the file operations: hiding a file in the private space, moving it to
 * the recycle bin, and restoring it. Both stores are folders of this app under the hidden-files
 * folder; each target gets a name that does not exist yet.
 */
public final class TargetPaths {
    /**
     * Type code of an image (videos are 3).
     */
    public static final int TYPE_IMAGE = 1;

    private TargetPaths() {
    }

    /**
     * Folder of the private space.
     */
    public static String getPrivateDir(Context context) {
        return hiddenStore(context) + "/private/";
    }

    /**
     * Folder of the recycle bin.
     */
    public static String getRecycleDir(Context context) {
        return hiddenStore(context) + "/recycle/";
    }

    /**
     * The app's hidden-files folder, holding a ".nomedia" file so that the media index (and the
     * public gallery) leaves out what is kept there.
     */
    private static String hiddenStore(Context context) {
        String dir = StoragePaths.getHideFileDirForPackage(context);
        File marker = new File(dir, ".nomedia");
        if (!marker.exists()) {
            try {
                marker.getParentFile().mkdirs();
                marker.createNewFile();
            } catch (java.io.IOException ignored) {
                // Without storage access nothing can be hidden there either.
            }
        }
        return dir;
    }

    /**
     * Where a file goes when it is hidden: images and videos in their own sub-folder of the
     * private space.
     */
    public static String forPrivate(Context context, String path, int type) {
        return uniqueTarget(getPrivateDir(context) + (type == TYPE_IMAGE ? "image/" : "video/"), path);
    }

    /**
     * Where a file goes when it is deleted to the recycle bin.
     */
    public static String forRecycle(Context context, String path, int type) {
        return uniqueTarget(getRecycleDir(context) + (type == TYPE_IMAGE ? "image/" : "video/"), path);
    }

    /**
     * Where a hidden or recycled file goes back to: its original path, or, when that is taken,
     * the same name with a number in the same folder. With no original path it goes to the
     * app's album folder.
     */
    public static String forRestore(String currentPath, String originalPath) {
        if (originalPath == null || originalPath.isEmpty()) {
            return uniqueTarget(StoragePaths.getAlbumDir(), currentPath);
        }
        File original = new File(originalPath);
        if (!original.exists()) {
            return originalPath;
        }
        return uniqueTarget(original.getParent() + "/", originalPath);
    }

    /**
     * dir + the file's name, with " (n)" before the extension when needed to make it new.
     */
    private static String uniqueTarget(String dir, String path) {
        String name = new File(path).getName();
        File target = new File(dir, name);
        if (!target.exists()) {
            return target.getAbsolutePath();
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            target = new File(dir, base + " (" + i + ")" + extension);
            if (!target.exists()) {
                return target.getAbsolutePath();
            }
        }
    }
}
