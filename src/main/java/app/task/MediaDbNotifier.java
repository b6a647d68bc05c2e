package app.task;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import opqueue.PathRecorder;

/**
 * Tells the media observers of the gallery about records the app itself changed: a path that
 * moved, or a record written for a path. The paths are also kept in PathRecorder, so the change
 * seen again in the media index is known as the app's own.
 */
public class MediaDbNotifier {

    public interface Listener {
        void onPathChanged(String oldPath, String newPath);

        void onRecordUpdated(String path, ContentValues values);
    }

    private static final MediaDbNotifier INSTANCE = new MediaDbNotifier();

    private final List<Listener> listeners = new ArrayList<>();

    private MediaDbNotifier() {
    }

    public static MediaDbNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void notifyPathChanged(String oldPath, String newPath) {
        PathRecorder.getInstance().rename(oldPath, newPath);
        for (Listener listener : copy()) {
            listener.onPathChanged(oldPath, newPath);
        }
    }

    /**
     * A record written by the app; the record's own path ("_data") is the one kept, the given path
     * being where its item came from.
     */
    public void notifyUpdated(String path, ContentValues values) {
        String recordPath = values == null ? null : values.getAsString("_data");
        PathRecorder.getInstance().put(recordPath != null ? recordPath : path, values);
        for (Listener listener : copy()) {
            listener.onRecordUpdated(path, values);
        }
    }

    private List<Listener> copy() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
