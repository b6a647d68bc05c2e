/*
 * Each candidate is kept only while its file is still on disk, with progress told after every
 * candidate and the running count after every kept one. The kept screenshots are then sorted
 * newest first, put into groups by local calendar day, and passed to flatten for the returned
 * list. The inherited stopped flag is read before each candidate, so a stop makes scan return null
 * rather than a partial list.
 */
package scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Screenshots: the candidates (the screenshot folders' pictures) whose files are still there,
 * grouped by the day they were taken, so they can be cleaned up together. The groups come back
 * as one flat list (each day, then its screenshots, newest first).
 */
public class MediaScannerType1 extends MediaScanner {

    @Override
    protected Object scan(Context context, List candidates, ScanListener listener) {
        int total = candidates.size();
        listener.onScanProgress(0, total);
        List<ImageEntity> found = new ArrayList<>();
        int scanned = 0;
        for (Object item : candidates) {
            if (stopped) {
                return null;
            }
            scanned++;
            ImageEntity image = (ImageEntity) item;
            // A null path, a file that has gone, or a path that is now a folder drops the
            // candidate.
            if (image.getPath() != null && new File(image.getPath()).isFile()) {
                found.add(image);
                listener.onCountUpdated(found.size());
            }
            listener.onScanProgress(scanned, total);
        }
        // Told once more after the loop, so a scan that keeps nothing still reports 0.
        listener.onCountUpdated(found.size());
        return flatten(context, groupByDay(found));
    }

    private static List<ImageGroupEntity> groupByDay(List<ImageEntity> images) {
        // Sorting newest first before grouping means the LinkedHashMap holds the days newest
        // first, and each day's images stay newest first.
        Collections.sort(images, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity a, ImageEntity b) {
                return Long.compare(b.getDateTaken(), a.getDateTaken());
            }
        });
        Map<Long, ImageGroupEntity> byDay = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        for (ImageEntity image : images) {
            calendar.setTimeInMillis(image.getDateTaken());
            // Clearing the time fields in the default time zone turns a timestamp into that day's
            // local midnight; shots at 09:00 and at 23:59 on one day get the same key.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long day = calendar.getTimeInMillis();
            ImageGroupEntity group = byDay.get(day);
            if (group == null) {
                group = new ImageGroupEntity();
                group.setDate(day);
                group.setKey(String.valueOf(day));
                byDay.put(day, group);
            }
            group.getImages().add(image);
        }
        return new ArrayList<>(byDay.values());
    }
}
