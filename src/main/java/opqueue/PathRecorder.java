package opqueue;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The paths the app's own file operations have just created or changed, so that a change of the
 * media index at one of them is known as the app's own. A path may carry the gallery record its
 * item had, to be kept when the item is indexed again at that path.
 */
public class PathRecorder {
    private static final int MAX_PATHS = 1000;
    private static final PathRecorder INSTANCE = new PathRecorder();

    private final Map<String, ContentValues> paths = new LinkedHashMap<String, ContentValues>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ContentValues> eldest) {
            return size() > MAX_PATHS;
        }
    };

    private PathRecorder() {
    }

    public static PathRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String path) {
        if (path != null && !paths.containsKey(path)) {
            paths.put(path, null);
        }
    }

    /** Records a path with the record its item had. */
    public synchronized void put(String path, ContentValues record) {
        if (path != null) {
            paths.put(path, record);
        }
    }

    public synchronized void remove(String path) {
        if (path != null) {
            paths.remove(path);
        }
    }

    /** The old path's entry moves to the new path. */
    public synchronized void rename(String oldPath, String newPath) {
        ContentValues record = oldPath == null ? null : paths.remove(oldPath);
        if (newPath != null) {
            if (record != null) {
                record.put("_data", newPath);
            }
            paths.put(newPath, record);
        }
    }

    public synchronized boolean contains(String path) {
        return path != null && paths.containsKey(path);
    }

    /** The record kept for a path, or null. */
    public synchronized ContentValues get(String path) {
        return path == null ? null : paths.get(path);
    }

    public synchronized void clear() {
        paths.clear();
    }
}
