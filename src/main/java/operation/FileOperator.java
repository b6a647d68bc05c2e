package operation;

import android.app.Activity;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.gallery.ImageOperations;
import executor.AppExecutors;

/**
 * Keeps the preview's files consistent while they are written. A rotation asked for by a gesture
 * on the shown picture is kept with request() and written to the file by release(); while a file
 * is being written (by this or by a FileTask) isBusy() answers true for its path, so the editor
 * and the detail dialog wait for it.
 */
public class FileOperator {
    /** Paths being written, with how many jobs write each. */
    private static final Map<String, Integer> busyPaths = new HashMap<>();

    private final Activity activity;
    private ImageEntity pendingEntity;
    private int pendingDegrees;

    public FileOperator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds a turn of the shown picture (degrees) to the one kept for it; a different picture first
     * gets the turn kept for the previous one.
     */
    public void request(ImageEntity entity, int degrees) {
        if (entity == null) {
            return;
        }
        if (pendingEntity != null && !pendingEntity.equals(entity)) {
            release();
        }
        pendingEntity = entity;
        pendingDegrees = ((pendingDegrees + degrees) % 360 + 360) % 360;
    }

    /** Writes the kept turn to the file; the path is busy until the rotation is done. */
    public void release() {
        final ImageEntity entity = pendingEntity;
        int degrees = pendingDegrees;
        pendingEntity = null;
        pendingDegrees = 0;
        if (entity == null || degrees == 0 || !(activity instanceof BaseActivity)) {
            return;
        }
        final String path = entity.getPath();
        markBusy(java.util.Collections.singletonList(path));
        ImageOperations.rotateImage((BaseActivity) activity, entity, degrees);
        // The rotate executor runs its jobs in order, so this follows the rotation.
        AppExecutors.getRotateExecutor().execute(() -> unmarkBusy(java.util.Collections.singletonList(path)));
    }

    public static boolean isBusy(String path) {
        if (path == null) {
            return false;
        }
        synchronized (busyPaths) {
            return busyPaths.containsKey(path);
        }
    }

    public static void markBusy(Collection<String> paths) {
        synchronized (busyPaths) {
            for (String path : paths) {
                if (path != null) {
                    Integer count = busyPaths.get(path);
                    busyPaths.put(path, count == null ? 1 : count + 1);
                }
            }
        }
    }

    public static void unmarkBusy(Collection<String> paths) {
        synchronized (busyPaths) {
            for (String path : paths) {
                Integer count = path == null ? null : busyPaths.get(path);
                if (count == null) {
                    continue;
                }
                if (count <= 1) {
                    busyPaths.remove(path);
                } else {
                    busyPaths.put(path, count - 1);
                }
            }
        }
    }
}
