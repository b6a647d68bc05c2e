/*
 * Checks each stored person image for faces on the background executor and saves the results in
 * batches. start resets the counters and loads every image from DataManager. An image that needs
 * no scan or has an excluded path gets a face result of 0. Every other image is decoded to a
 * 480-pixel centre crop and run through the detector synchronously. Each handled image is queued,
 * counted and reported; every 100 images the queue is saved, and finish saves the rest and fires
 * onComplete once.
 */
package gallery.facedetect;

import app.gallery.EntityTextHelper;
import app.gallery.db.DataManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetector;
import com.prisario.gallery.module.persiondetection.entity.PersonImageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import executor.AppExecutors;

public class FaceScanner {

    public interface ScanListener {

        void onProgress(int processedCount, int total);

        void onComplete(int processedCount, int facesFound, boolean cancelled);
    }

    /**
     * Images handled in this run, skipped ones included; passed to onProgress and onComplete.
     */
    private final AtomicInteger processedCount = new AtomicInteger();
    /**
     * Images in which the detector found at least one face.
     */
    private final AtomicInteger faceCount = new AtomicInteger();
    /**
     * Entities waiting to be saved; filled by recordProgress and drained by the two flush methods.
     */
    private final LinkedBlockingQueue pendingEntries = new LinkedBlockingQueue();
    /**
     * Images queued since the last batch save; flushBatch sets it back to 0.
     */
    private final AtomicInteger batchCount = new AtomicInteger();
    /**
     * Ensures the final flush and onComplete happen at most once per start.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Read before each image, so a cancel takes effect after the image in progress; its value is
     * reported to onComplete.
     */
    public volatile boolean cancelled = false;

    /**
     * Returns the largest power of two that keeps both halved sides at or above the target, for
     * inSampleSize. Example: 4000x3000 with target 480 gives halves 2000 and 1500. Sample 1 and 2
     * pass (1500 and 750 are at least 480), and 375 fails, so the result is 4 and the decode is
     * 1000x750.
     */
    private static int computeSampleSize(int width, int height, int targetWidth, int targetHeight) {
        if (height <= targetHeight && width <= targetWidth) {
            return 1;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        int sampleSize = 1;
        while (halfHeight / sampleSize >= targetHeight && halfWidth / sampleSize >= targetWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Scales by the larger ratio so both sides cover the target, then crops the middle. Example:
     * 1000x750 to 480x480 gives scale max(0.48, 0.64) = 0.64, so 640x480, cropX 80, cropY 0, and a
     * 480x480 crop. The input is recycled once a copy exists, so callers must not use it again.
     */
    private static Bitmap scaleAndCropCenter(Bitmap original, int targetWidth, int targetHeight) {
        if (original.getWidth() == targetWidth && original.getHeight() == targetHeight) {
            return original;
        }
        float scale = Math.max((float) targetWidth / original.getWidth(),
                (float) targetHeight / original.getHeight());
        int scaledWidth = Math.round(original.getWidth() * scale);
        int scaledHeight = Math.round(original.getHeight() * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(original, scaledWidth, scaledHeight, true);
        // createScaledBitmap may hand back the same instance, which must not be recycled here.
        if (scaled != original) {
            original.recycle();
        }
        // The crop size is clamped to what the scaled bitmap holds, so the crop stays inside its
        // bounds.
        int cropX = Math.max(0, (scaled.getWidth() - targetWidth) / 2);
        int cropY = Math.max(0, (scaled.getHeight() - targetHeight) / 2);
        Bitmap cropped = Bitmap.createBitmap(scaled, cropX, cropY,
                Math.min(targetWidth, scaled.getWidth() - cropX),
                Math.min(targetHeight, scaled.getHeight() - cropY));
        if (cropped != scaled) {
            scaled.recycle();
        }
        return cropped;
    }

    private static Bitmap decodeScaledBitmap(String filePath, int maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // When the file cannot be decoded, the bounds stay at zero or below and null is returned.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, maxSize, maxSize);
        opts.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4, which is enough for detection.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        if (bitmap == null) {
            return null;
        }
        return scaleAndCropCenter(bitmap, maxSize, maxSize);
    }

    /**
     * Sets the face result to 1 when any face is found and to 0 otherwise, including when decoding
     * or detection throws; the bitmap is recycled on every path.
     */
    private void detectFaces(PersonImageEntity entity, FaceDetector detector) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeScaledBitmap(entity.getPath(), 480);
            if (bitmap != null) {
                InputImage image = InputImage.fromBitmap(bitmap, entity.getRotation());
                // Tasks.await blocks this background thread until detection ends, so images are
                // processed strictly one after another.
                List<com.google.mlkit.vision.face.Face> faces = Tasks.await(detector.process(image));
                boolean hasFace = !faces.isEmpty();
                entity.setFaceResult(hasFace ? 1 : 0);
                if (hasFace) {
                    faceCount.incrementAndGet();
                }
            } else {
                entity.setFaceResult(0);
            }
        } catch (Exception e) {
            entity.setFaceResult(0);
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * compareAndSet lets only the first caller flush and notify, even if finish were reached
     * twice.
     */
    private void finish(ScanListener listener) {
        if (finished.compareAndSet(false, true)) {
            flushPending();
            if (listener != null) {
                listener.onComplete(processedCount.get(), faceCount.get(), cancelled);
            }
        }
    }

    private void recordProgress(PersonImageEntity entity, int total, ScanListener listener) {
        pendingEntries.offer(entity);
        int done = processedCount.incrementAndGet();
        if (listener != null) {
            listener.onProgress(done, total);
        }
        // Saves every 100 queued images; flushBatch resets the counter.
        if (batchCount.incrementAndGet() >= 100) {
            flushBatch();
        }
    }

    private void flushBatch() {
        List batch = new ArrayList();
        // Drains at most 100 entries, matching the batch threshold.
        if (pendingEntries.drainTo(batch, 100) > 0) {
            saveEntities(batch);
        }
        batchCount.set(0);
    }

    private void flushPending() {
        List batch = new ArrayList();
        // Drains everything left, including a final partial batch.
        if (pendingEntries.drainTo(batch) > 0) {
            saveEntities(batch);
        }
    }

    private void saveEntities(List entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            DataManager.getInstance().savePersonImages(entities);
        } catch (Exception e) {
            // A batch that fails to save is dropped.
        }
    }

    /**
     * Resets all counters, the flags and the queue so the same scanner could run again.
     */
    public void start(FaceDetector detector, ScanListener listener) {
        cancelled = false;
        finished.set(false);
        processedCount.set(0);
        faceCount.set(0);
        batchCount.set(0);
        pendingEntries.clear();

        List entities = DataManager.getInstance().getAllPersonImages();
        int total = entities.size();
        // With no images, onComplete fires on the caller's thread with zero counts and not
        // cancelled.
        if (total == 0) {
            if (listener != null) {
                listener.onComplete(0, 0, false);
            }
            return;
        }
        AppExecutors.getBackgroundExecutor().execute(() -> {
            for (int i = 0; i < entities.size(); i++) {
                if (cancelled) {
                    break;
                }
                PersonImageEntity entity = (PersonImageEntity) entities.get(i);
                // Skipped images are still counted, reported and saved, with a face result of 0.
                if (!entity.needsFaceScan() || EntityTextHelper.isExcludedPath(entity.getPath())) {
                    entity.setFaceResult(0);
                    recordProgress(entity, total, listener);
                } else {
                    detectFaces(entity, detector);
                    recordProgress(entity, total, listener);
                }
            }
            // Reached after the last image or on cancel, so the remaining queue is always saved.
            finish(listener);
        });
    }
}
