package scan;

import android.content.Context;

import app.resources.StringIds;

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
     * them, titled by number as the result screen titles them. Each item knows its index in its
     * group (the result screen preselects all but the first).
     */
    protected static List<BaseImageEntity> flatten(Context context, List<ImageGroupEntity> groups) {
        List<BaseImageEntity> items = new ArrayList<>();
        int number = 0;
        for (ImageGroupEntity group : groups) {
            group.setGroupName(context.getString(StringIds.group_index_title, ++number));
            items.add(group);
            int index = 0;
            for (ImageEntity image : group.getImages()) {
                image.setIndexInGroup(index++);
                items.add(image);
            }
        }
        return items;
    }
}
