package scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Duplicate files: items whose files have the same content (same size, then same MD5 digest).
 * The groups of duplicates come back as one flat list (each group, then its items, newest first).
 */
public class MediaScannerType1 extends MediaScanner {

    @Override
    protected Object scan(Context context, List candidates, ScanListener listener) {
        int total = candidates.size();
        listener.onScanProgress(0, total);
        // Only files that share their size with another can be duplicates.
        Map<Long, Integer> sizeCounts = new HashMap<>();
        List<ImageEntity> images = new ArrayList<>();
        for (Object item : candidates) {
            ImageEntity image = (ImageEntity) item;
            File file = image.getPath() == null ? null : new File(image.getPath());
            if (file == null || !file.isFile()) {
                continue;
            }
            images.add(image);
            Integer count = sizeCounts.get(file.length());
            sizeCounts.put(file.length(), count == null ? 1 : count + 1);
        }
        Map<String, List<ImageEntity>> byDigest = new LinkedHashMap<>();
        int scanned = total - images.size();
        int found = 0;
        int reported = 0;
        for (ImageEntity image : images) {
            if (stopped) {
                return null;
            }
            scanned++;
            File file = new File(image.getPath());
            Integer sameSize = sizeCounts.get(file.length());
            if (sameSize != null && sameSize > 1) {
                String digest = digest(file);
                if (digest != null) {
                    String key = file.length() + ":" + digest;
                    List<ImageEntity> members = byDigest.get(key);
                    if (members == null) {
                        members = new ArrayList<>();
                        byDigest.put(key, members);
                    }
                    members.add(image);
                    // The first copy counts once its twin turns up.
                    if (members.size() == 2) {
                        found += 2;
                    } else if (members.size() > 2) {
                        found++;
                    }
                }
            }
            listener.onScanProgress(scanned, total);
            // The count is told when it grows, and once more at the end.
            if (found != reported) {
                reported = found;
                listener.onCountUpdated(found);
            }
        }
        listener.onScanProgress(total, total);
        listener.onCountUpdated(found);
        return flatten(buildGroups(byDigest));
    }

    private static List<ImageGroupEntity> buildGroups(Map<String, List<ImageEntity>> byDigest) {
        Comparator<ImageEntity> newestFirst = new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity a, ImageEntity b) {
                return Long.compare(b.getDateTaken(), a.getDateTaken());
            }
        };
        List<ImageGroupEntity> groups = new ArrayList<>();
        for (List<ImageEntity> members : byDigest.values()) {
            if (members.size() < 2) {
                continue;
            }
            Collections.sort(members, newestFirst);
            ImageGroupEntity group = new ImageGroupEntity();
            group.setDate(members.get(0).getDateTaken());
            group.getImages().addAll(members);
            groups.add(group);
        }
        Collections.sort(groups, new Comparator<ImageGroupEntity>() {
            @Override
            public int compare(ImageGroupEntity a, ImageGroupEntity b) {
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        return groups;
    }

    /** Hex MD5 of the file's content; null when it can't be read or the scan was stopped. */
    private String digest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (stopped) {
                    return null;
                }
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
