package scan;

import android.content.Context;
import android.os.Environment;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanner.MissingPhotoScanner;

/**
 * Missing photos: pictures in external storage that neither the candidates (the gallery's items)
 * nor the media index know. They are handed to the media index; the result is their paths.
 */
public class MediaScannerType2 extends MediaScanner {
    private final MissingPhotoScanner scanner = new MissingPhotoScanner();

    @Override
    protected Object scan(Context context, List candidates, final ScanListener listener) {
        Set<String> known = new HashSet<>(MissingPhotoScanner.queryIndexedPaths(context));
        for (Object item : candidates) {
            String path = ((ImageEntity) item).getPath();
            if (path != null) {
                known.add(new File(path).getAbsolutePath());
            }
        }
        List<String> missing = scanner.findMissing(Environment.getExternalStorageDirectory(), known,
                new MissingPhotoScanner.ScanListener() {
                    @Override
                    public void onScanProgress(int count) {
                        // The total is not known while walking.
                        listener.onScanProgress(count, -1);
                    }

                    @Override
                    public void onScanResult(List list) {
                    }
                });
        if (stopped) {
            return null;
        }
        MissingPhotoScanner.index(context, missing);
        listener.onScanProgress(scanner.getScannedCount(), scanner.getScannedCount());
        listener.onCountUpdated(missing.size());
        return missing;
    }

    @Override
    public void stop() {
        super.stop();
        scanner.stop();
    }
}
