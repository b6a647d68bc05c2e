package fileop;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import opsource.FileSource;

/**
 * One item of a FileTask: the file work on one FileSource (its path, and the target path the
 * delegate set in onPrepare). After the work the media index is brought in line: a file that
 * leaves for a hidden place (a dot folder or a folder with ".nomedia", as the private space and
 * the recycle bin are) loses its media record, one that moves between visible places keeps it
 * under the new path, and a new visible file is indexed.
 */
public abstract class Operation {
    private final FileSource data;
    private boolean success;

    protected Operation(FileSource data) {
        this.data = data;
    }

    /** The file this operation works on (an ImageEntity for the gallery's items). */
    public FileSource getData() {
        return data;
    }

    /** Whether the last execute() succeeded. */
    public boolean isSuccess() {
        return success;
    }

    /** Does the file work on the worker thread; true on success. */
    public final boolean execute(Context context) {
        try {
            success = perform(context);
        } catch (RuntimeException e) {
            success = false;
        }
        return success;
    }

    protected abstract boolean perform(Context context);

    /** The paths this operation works on, for FileOperator.isBusy. */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        if (data.getPath() != null) {
            paths.add(data.getPath());
        }
        if (data.getTargetPath() != null) {
            paths.add(data.getTargetPath());
        }
        return paths;
    }

    // ---------------------------------------------------------------- files

    /**
     * Moves a file or folder; refuses to overwrite. Across file systems a file is copied and the
     * source deleted.
     */
    protected static boolean moveFile(File source, File target) {
        if (!source.exists() || target.exists()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        if (source.renameTo(target)) {
            return true;
        }
        if (source.isDirectory() || !copyFile(source, target)) {
            return false;
        }
        if (!source.delete()) {
            target.delete();
            return false;
        }
        return true;
    }

    /** Copies a file, keeping its modification time; refuses to overwrite. */
    protected static boolean copyFile(File source, File target) {
        if (!source.isFile() || target.exists()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return false;
        }
        target.setLastModified(source.lastModified());
        return true;
    }

    /** Deletes a file, or a folder with everything in it. */
    protected static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    // ---------------------------------------------------------------- media index

    protected static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * True when the path lies in a place the media index leaves out: under a dot folder, in a
     * dot file, or in a folder holding ".nomedia".
     */
    public static boolean isHiddenPlace(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.getName().startsWith(".")) {
                return true;
            }
            if (f != file && new File(f, ".nomedia").exists()) {
                return true;
            }
        }
        return false;
    }

    /** The media records follow a file or folder from oldPath to newPath. */
    protected static void onMoved(Context context, String oldPath, String newPath, boolean directory) {
        if (isHiddenPlace(newPath)) {
            removeRecords(context, oldPath, directory);
            return;
        }
        if (isHiddenPlace(oldPath)) {
            if (directory) {
                scanFolder(context, new File(newPath));
            } else {
                addRecord(context, newPath);
            }
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            if (directory) {
                String prefix = oldPath + File.separator;
                try (Cursor cursor = resolver.query(filesUri(), new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                        MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{prefix + "%"}, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(1);
                        if (path == null || !path.startsWith(prefix)) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, newPath + File.separator + path.substring(prefix.length()));
                        resolver.update(filesUri(), values, MediaStore.MediaColumns._ID + "=?",
                                new String[]{String.valueOf(cursor.getLong(0))});
                    }
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, newPath);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
                if (resolver.update(filesUri(), values, MediaStore.MediaColumns.DATA + "=?", new String[]{oldPath}) == 0) {
                    addRecord(context, newPath);
                }
            }
        } catch (RuntimeException e) {
            scan(context, newPath);
        }
    }

    /** Removes the media record of a file, or of everything in a folder. */
    protected static void removeRecords(Context context, String path, boolean directory) {
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(filesUri(), MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            if (directory) {
                resolver.delete(filesUri(), MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'",
                        new String[]{escapeLike(path + File.separator) + "%"});
            }
        } catch (RuntimeException e) {
            // No media index reachable: nothing to remove.
        }
    }

    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /** Adds the media record of a new visible file. */
    protected static void addRecord(Context context, String path) {
        if (isHiddenPlace(path)) {
            return;
        }
        File file = new File(path);
        String mimeType = mimeTypeOf(path);
        Uri uri;
        if (mimeType.startsWith("image/")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("video/")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = filesUri();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        try {
            if (context.getContentResolver().insert(uri, values) == null) {
                scan(context, path);
            }
        } catch (RuntimeException e) {
            scan(context, path);
        }
    }

    private static void scanFolder(Context context, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(context, file);
            } else {
                addRecord(context, file.getAbsolutePath());
            }
        }
    }

    /** Asks the system's media scanner to index a path. */
    protected static void scan(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    protected static String mimeTypeOf(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }
}
