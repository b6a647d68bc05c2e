package scan;

import android.content.Context;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A scan over the gallery's items, started by ScanActivity. start() works on the calling thread
 * (a worker thread) and calls the listener there; once stop() is called the scan ends early and
 * reports no result.
 */
public abstract class MediaScanner {

    public interface ScanListener {
        /** Items looked at out of the total; the two are equal once the scan is through. */
        void onScanProgress(int scanned, int total);

        /** Items found so far. */
        void onCountUpdated(int count);

        /** The result, a List whose content depends on the scan type. */
        void onScanCompleted(Object result);
    }

    protected volatile boolean stopped;

    public void start(Context context, List candidates, ScanListener listener) {
        Object result = scan(context, candidates == null ? new ArrayList() : candidates, listener);
        if (!stopped) {
            listener.onScanCompleted(result);
        }
    }

    /** Runs the scan; the result is dropped when the scan was stopped. */
    protected abstract Object scan(Context context, List candidates, ScanListener listener);

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * The groups as one flat list: each group followed by its items, as ScanResultActivity shows
     * them.
     */
    protected static List<BaseImageEntity> flatten(List<ImageGroupEntity> groups) {
        List<BaseImageEntity> items = new ArrayList<>();
        for (ImageGroupEntity group : groups) {
            items.add(group);
            for (ImageEntity image : group.getImages()) {
                items.add(image);
            }
        }
        return items;
    }
}
