package scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SimilarImageEntity;

import res.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds groups of alike photos. Each photo is reduced to an 8x8 greyscale thumbnail; its
 * fingerprint has one bit per pixel (set when the pixel is at least the mean grey). Two photos
 * are alike when their fingerprints differ in at most {@link #MAX_DISTANCE} bits and their mean
 * greys are close. Alike photos are joined transitively into groups.
 *
 * scan() works on the calling thread, so it is meant for a worker thread; the listener is
 * called on that thread too.
 */
public class SimilarPhotoScanner {

    public interface ScanListener {
        /** After each photo: how many were compared out of how many. */
        void onScanProgress(int scanned, int total);

        /** How many photos have an alike photo so far. */
        void onScanCount(int count);

        /** The groups (two photos or more), newest group first; not called after stop(). */
        void onScanResult(List groups);
    }

    /** Largest number of differing fingerprint bits for alike photos. */
    public static final int MAX_DISTANCE = 8;
    /** Largest difference of mean grey (0-255) for alike photos. */
    public static final int MAX_GRAY_DIFFERENCE = 24;

    private static final int HASH_SIDE = 8;
    private static final int DECODE_SIDE = 64;

    /** Fingerprints already made, by path, size and modification time. */
    private static final Map<String, long[]> fingerCache = new HashMap<>();

    private volatile boolean stopped;

    /**
     * Compares the photos (videos and unreadable files are skipped) and reports the groups.
     */
    public void scan(Context context, List images, ScanListener listener) {
        List<SimilarImageEntity> entries = new ArrayList<>();
        List<Integer> parents = new ArrayList<>();
        boolean[] matched = new boolean[images == null ? 0 : images.size()];
        int total = images == null ? 0 : images.size();
        int scanned = 0;
        int matchedCount = 0;
        int reportedCount = 0;
        listener.onScanProgress(0, total);
        if (images != null) {
            for (Object item : images) {
                if (stopped) {
                    return;
                }
                scanned++;
                ImageEntity image = (ImageEntity) item;
                long[] finger = image.isImage() ? fingerprint(image.getPath()) : null;
                if (finger != null) {
                    SimilarImageEntity entry = new SimilarImageEntity(image);
                    entry.setFinger(finger[0]);
                    entry.setGrayAverage((int) finger[1]);
                    int index = entries.size();
                    entries.add(entry);
                    parents.add(index);
                    // Compared with every earlier photo; a match joins the two groups.
                    for (int j = 0; j < index; j++) {
                        if (isAlike(entries.get(j), entry)) {
                            if (!matched[j]) {
                                matched[j] = true;
                                matchedCount++;
                            }
                            if (!matched[index]) {
                                matched[index] = true;
                                matchedCount++;
                            }
                            union(parents, j, index);
                        }
                    }
                }
                listener.onScanProgress(scanned, total);
                // The count is told when it grows, and once more at the end.
                if (matchedCount != reportedCount) {
                    reportedCount = matchedCount;
                    listener.onScanCount(matchedCount);
                }
            }
        }
        if (stopped) {
            return;
        }
        listener.onScanCount(matchedCount);
        listener.onScanResult(buildGroups(context, entries, parents));
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Whether two fingerprinted photos are alike. */
    public static boolean isAlike(SimilarImageEntity a, SimilarImageEntity b) {
        return Long.bitCount(a.getFinger() ^ b.getFinger()) <= MAX_DISTANCE
                && Math.abs(a.getGrayAverage() - b.getGrayAverage()) <= MAX_GRAY_DIFFERENCE;
    }

    /**
     * The photo's fingerprint and mean grey ({finger, grey}), or null when it can't be decoded.
     */
    public static long[] fingerprint(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        String key = path + '|' + file.length() + '|' + file.lastModified();
        synchronized (fingerCache) {
            long[] cached = fingerCache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        long[] finger = computeFingerprint(path);
        if (finger != null) {
            synchronized (fingerCache) {
                fingerCache.put(key, finger);
            }
        }
        return finger;
    }

    private static long[] computeFingerprint(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= DECODE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded;
        try {
            decoded = decode(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (decoded == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(decoded, HASH_SIDE, HASH_SIDE, true);
        int[] grays = new int[HASH_SIDE * HASH_SIDE];
        long sum = 0;
        for (int y = 0; y < HASH_SIDE; y++) {
            for (int x = 0; x < HASH_SIDE; x++) {
                int color = small.getPixel(x, y);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                int gray = (r * 299 + g * 587 + b * 114) / 1000;
                grays[y * HASH_SIDE + x] = gray;
                sum += gray;
            }
        }
        if (small != decoded) {
            small.recycle();
        }
        decoded.recycle();
        int average = (int) (sum / grays.length);
        long finger = 0;
        for (int i = 0; i < grays.length; i++) {
            if (grays[i] >= average) {
                finger |= 1L << i;
            }
        }
        return new long[]{finger, average};
    }

    /**
     * Decodes from a stream of the file (null when it can't be read). A stream never makes the
     * file, so a picture deleted while it loads stays deleted (the test host's decodeFile opens
     * the path for writing).
     */
    public static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int find(List<Integer> parents, int i) {
        while (parents.get(i) != i) {
            parents.set(i, parents.get(parents.get(i)));
            i = parents.get(i);
        }
        return i;
    }

    private static void union(List<Integer> parents, int a, int b) {
        int rootA = find(parents, a);
        int rootB = find(parents, b);
        if (rootA != rootB) {
            parents.set(Math.max(rootA, rootB), Math.min(rootA, rootB));
        }
    }

    /**
     * Groups of two photos or more; in each group the newest photo first, and the group with the
     * newest photo first.
     */
    private static List<ImageGroupEntity> buildGroups(Context context, List<SimilarImageEntity> entries, List<Integer> parents) {
        Map<Integer, List<SimilarImageEntity>> byRoot = new HashMap<>();
        List<Integer> roots = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            int root = find(parents, i);
            List<SimilarImageEntity> members = byRoot.get(root);
            if (members == null) {
                members = new ArrayList<>();
                byRoot.put(root, members);
                roots.add(root);
            }
            members.add(entries.get(i));
        }
        final Comparator<ImageEntity> newestFirst = new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity a, ImageEntity b) {
                return Long.compare(b.getDateTaken(), a.getDateTaken());
            }
        };
        List<ImageGroupEntity> groups = new ArrayList<>();
        for (Integer root : roots) {
            List<SimilarImageEntity> members = byRoot.get(root);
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
        // Titled by number, as the result screen titles them after a change.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setTitle(context.getString(Strings.group_title, String.valueOf(i + 1)));
        }
        return groups;
    }
}
