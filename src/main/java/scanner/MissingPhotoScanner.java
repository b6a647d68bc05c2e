package scanner;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Looks through external storage for pictures that the media index has missed, so the gallery
 * does not show them, and has them indexed. Hidden folders, folders holding a ".nomedia" file and
 * Android/data are left alone, as the media index leaves them.
 *
 * scan() works on the calling thread, so it is meant for a worker thread; the listener is called
 * on that thread too.
 */
public class MissingPhotoScanner {

    public interface ScanListener {
        /** How many files have been looked at so far. */
        void onScanProgress(int count);

        /** Paths of the pictures found missing (now handed to the media index); not called after stop(). */
        void onScanResult(List list);
    }

    private static final String[] PICTURE_EXTENSIONS = {
            ".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic", ".heif"
    };
    /** Progress is reported once per this many files, and at the end. */
    private static final int PROGRESS_STEP = 20;

    private volatile boolean stopped;
    private int count;

    /**
     * Walks external storage against the media index and reports the pictures it lacks.
     */
    public void scan(Context context, ScanListener listener) {
        Set<String> known = queryIndexedPaths(context);
        List<String> missing = findMissing(Environment.getExternalStorageDirectory(), known, listener);
        if (stopped) {
            return;
        }
        index(context, missing);
        listener.onScanResult(missing);
    }

    /**
     * The pictures under root whose paths are not in known, reporting progress as files are
     * looked at; empty once stopped.
     */
    public List<String> findMissing(File root, Set<String> known, ScanListener listener) {
        count = 0;
        List<String> missing = new ArrayList<>();
        if (root != null) {
            walk(root, known, missing, listener);
        }
        if (stopped) {
            return new ArrayList<>();
        }
        listener.onScanProgress(count);
        return missing;
    }

    private void walk(File dir, Set<String> known, List<String> missing, ScanListener listener) {
        if (stopped || new File(dir, ".nomedia").exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (stopped) {
                return;
            }
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (!isAppDataDir(file)) {
                    walk(file, known, missing, listener);
                }
                continue;
            }
            count++;
            if (count % PROGRESS_STEP == 0) {
                listener.onScanProgress(count);
            }
            if (isPicture(name) && file.length() > 0 && !known.contains(file.getAbsolutePath())) {
                missing.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean isAppDataDir(File dir) {
        File parent = dir.getParentFile();
        return parent != null && "Android".equals(parent.getName())
                && ("data".equals(dir.getName()) || "obb".equals(dir.getName()));
    }

    public static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : PICTURE_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Paths of every picture the media index holds. */
    public static Set<String> queryIndexedPaths(Context context) {
        Set<String> paths = new HashSet<>();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        paths.add(new File(path).getAbsolutePath());
                    }
                }
            }
        } catch (RuntimeException e) {
            // No media index reachable: every picture found counts as missing.
        }
        return paths;
    }

    /** Hands the pictures to the media index, so they show in the gallery. */
    public static void index(Context context, List<String> paths) {
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    paths.toArray(new String[0]), null, null);
        }
    }

    /** Files looked at by the last walk. */
    public int getScannedCount() {
        return count;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
