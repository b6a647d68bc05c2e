package app.gallery;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.gallery.db.DataManager;
import app.resources.StringIds;

/**
 * Predicates and labels on items and paths: formats, badges, where a file lives, and names for
 * new albums.
 */
public class EntityTextHelper {

    private static final Set<String> SPECIAL_FORMATS = new HashSet<>();

    static {
        String[] formats = {"heic", "heif", "dng", "raw", "cr2", "nef", "arw", "svg", "tif", "tiff", "ico"};
        for (String format : formats) {
            SPECIAL_FORMATS.add(format);
        }
    }

    /** Album names in use, read by {@link #prepare()} before names are made off the UI thread. */
    private static volatile Set<String> usedNames;

    private EntityTextHelper() {
    }

    private static String extension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    // ---------------------------------------------------------------- formats

    public static boolean isGif(String path) {
        return "gif".equals(extension(path));
    }

    public static boolean isGif(ImageEntity entity) {
        return entity != null && isGif(entity.getPath());
    }

    public static boolean isAnimatedPath(String path) {
        return isGif(path);
    }

    /** An animation (GIF) that is played rather than shown as a still. */
    public static boolean isAnimated(ImageEntity entity) {
        return entity != null && entity.isImage() && isAnimatedPath(entity.getPath());
    }

    /** A photo format the usual decoders and editors do not handle (HEIF, raw, SVG, TIFF). */
    public static boolean isSpecialFormat(ImageEntity entity) {
        return entity != null && SPECIAL_FORMATS.contains(extension(entity.getPath()));
    }

    public static boolean isUnsupported(ImageEntity entity) {
        return isSpecialFormat(entity);
    }

    /** Loaded as is, without thumbnail transformations. */
    public static boolean needsPlainLoad(ImageEntity entity) {
        return isSpecialFormat(entity);
    }

    /** Badge text of a grid cell: "GIF" for animations, else empty. */
    public static String getLabel(ImageEntity entity) {
        return isAnimated(entity) ? "GIF" : "";
    }

    public static String getTypeLabel(ImageEntity entity) {
        return getLabel(entity);
    }

    public static String getTypeText(ImageEntity entity) {
        return getLabel(entity);
    }

    public static String getBadge(ImageEntity entity) {
        return getLabel(entity);
    }

    public static boolean isFavorite(ImageEntity entity) {
        return entity != null && entity.isFavorite();
    }

    public static boolean isFlagged(ImageEntity entity) {
        return isFavorite(entity);
    }

    // ---------------------------------------------------------------- what may be done

    /** Videos are turned through the file task; photos are first turned on screen. */
    public static boolean canRotate(ImageEntity entity) {
        return entity != null && entity.isVideo();
    }

    public static boolean needsFileRotation(ImageEntity entity) {
        return canRotate(entity);
    }

    /** The file is kept by the app or lies where the app may not write. */
    public static boolean isRestricted(ImageEntity entity) {
        if (entity == null || entity.isStoredInApp() || entity.getPath() == null) {
            return true;
        }
        File file = new File(entity.getPath());
        return isSdCardPath(entity.getPath()) || (file.exists() && !file.canWrite());
    }

    /** A still photo whose file exists, which the editor can open. */
    public static boolean isEditable(ImageEntity entity) {
        return entity != null && entity.isImage() && !isAnimated(entity) && !isSpecialFormat(entity)
                && entity.getPath() != null && new File(entity.getPath()).exists();
    }

    /** Files never rewritten in place: videos, animations and special formats. */
    public static boolean isExcluded(ImageEntity entity) {
        return entity == null || entity.isVideo() || isAnimated(entity) || isSpecialFormat(entity);
    }

    // ---------------------------------------------------------------- paths

    private static String externalRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** A path on removable storage rather than the primary external storage. */
    public static boolean isSdCardPath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("/storage/") && !path.startsWith(externalRoot())
                && !path.startsWith("/storage/emulated/");
    }

    /** A path inside the app's hidden private-space folder. */
    public static boolean isPrivatePath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith(StoragePaths.getHideFileDir());
    }

    /** Paths the app never rewrites or scans: app-private folders, hidden folders, or none. */
    public static boolean isExcludedPath(String path) {
        if (TextUtils.isEmpty(path) || isPrivatePath(path)) {
            return true;
        }
        String root = externalRoot();
        int volumeEnd = path.startsWith("/storage/") ? path.indexOf('/', "/storage/".length()) : -1;
        String relative = path.startsWith(root) ? path.substring(root.length())
                : volumeEnd >= 0 ? path.substring(volumeEnd) : path;
        return relative.startsWith("/Android/data/") || relative.contains("/.");
    }

    public static boolean isScreenshotPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase(Locale.ROOT).contains("/screenshots/");
    }

    /** Caches keyed by the old path are dropped after a rename. */
    public static void onPathChanged(String path) {
        DataManager.getInstance().getExtraInfoCache().remove(path);
    }

    /**
     * Checks a move or copy target: it must be named, and not the folder all the items are
     * already in. Shows why when it refuses.
     */
    public static boolean canMoveTo(Context context, List<ImageEntity> images, String albumPath) {
        if (TextUtils.isEmpty(albumPath) || images == null || images.isEmpty()) {
            return false;
        }
        String target = new File(albumPath).getAbsolutePath();
        for (ImageEntity image : images) {
            String parent = image.getPath() == null ? null : new File(image.getPath()).getParent();
            if (parent == null || !parent.equalsIgnoreCase(target)) {
                return true;
            }
        }
        Toast.makeText(context, StringIds.already_in_group, Toast.LENGTH_SHORT).show();
        return false;
    }

    // ---------------------------------------------------------------- names

    /** Reads the album names in use, for the name makers below. Run off the UI thread. */
    public static void prepare() {
        Set<String> names = new HashSet<>();
        for (GroupEntity group : DataManager.getInstance().getAlbumSettings()) {
            if (group.getBucketName() != null) {
                names.add(group.getBucketName().toLowerCase(Locale.getDefault()));
            }
        }
        usedNames = names;
    }

    private static boolean isNameUsed(String name) {
        if (usedNames == null) {
            prepare();
        }
        return usedNames.contains(name.toLowerCase(Locale.getDefault()))
                || new File(StoragePaths.getAlbumDir(), name).exists();
    }

    private static String nextFreeName(String base) {
        for (int i = 1; i < 1000; i++) {
            String name = base + " " + i;
            if (!isNameUsed(name)) {
                return name;
            }
        }
        return base;
    }

    /** The next free "New album N". */
    public static String getDefaultName(Context context) {
        prepare();
        return nextFreeName(context.getString(StringIds.defaultAlbumName));
    }

    /** The next free "New group N". */
    public static String getDefaultAlbumName(Context context) {
        prepare();
        return nextFreeName(context.getString(StringIds.defaultGroupName));
    }

    public static String getDefaultFolderName(Context context) {
        return getDefaultName(context);
    }

    /** Last segment of a path. */
    public static String getBucketName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    public static String getFolderName(String path) {
        return getBucketName(path);
    }

    public static String getNameFromPath(String path) {
        return getBucketName(path);
    }

    /** Folder of a new album of that name in the app's album directory. */
    public static File getFolderFile(String name) {
        return new File(StoragePaths.getAlbumDir(), name);
    }
}
