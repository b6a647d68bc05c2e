/*
 * Hands the scan to a SimilarPhotoScanner and passes its progress and count straight to the
 * caller's listener. It gathers the groups the inner scanner reports and returns them as one flat
 * list.
 */
package scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.List;

import scanner.SimilarPhotoScanner;

/**
 * Similar photos: the candidates are compared by SimilarPhotoScanner, and the groups of alike
 * photos come back as one flat list (each group, then its photos).
 */
public class MediaScannerType0 extends MediaScanner {
    private final SimilarPhotoScanner scanner = new SimilarPhotoScanner();

    @Override
    protected Object scan(Context context, List candidates, final ScanListener listener) {
        final List<ImageGroupEntity> groups = new ArrayList<>();
        // flatten runs as soon as this call returns, so only groups reported before then reach the
        // result.
        scanner.scan(context, candidates, new SimilarPhotoScanner.ScanListener() {
            @Override
            public void onScanProgress(int scanned, int total) {
                listener.onScanProgress(scanned, total);
            }

            @Override
            public void onScanCount(int count) {
                listener.onCountUpdated(count);
            }

            @Override
            public void onScanResult(List result) {
                for (Object group : result) {
                    // Every element must be an ImageGroupEntity; any other type throws
                    // ClassCastException here.
                    groups.add((ImageGroupEntity) group);
                }
            }
        });
        return flatten(context, groups);
    }

    @Override
    public void stop() {
        // Sets the flag first, so start drops the result.
        super.stop();
        scanner.stop();
    }
}
