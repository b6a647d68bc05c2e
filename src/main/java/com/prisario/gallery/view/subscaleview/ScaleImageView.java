package com.prisario.gallery.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.exifinterface.media.ExifInterface;

import com.prisario.gallery.view.photoview.PhotoView;

import listener.ImageRotateListener;
import scanner.SimilarPhotoScanner;

/**
 * The zoomable image of the full-screen preview. It shows a preview bitmap at once and, for a
 * file source, decodes the file at the size the screen can use on a background thread and swaps
 * it in. The image is turned by the gallery's stored orientation on top of the file's own (EXIF)
 * turn; {@link #rotate()} turns it a further quarter and reports that quarter, so that it can be
 * written to the file.
 */
public class ScaleImageView extends PhotoView {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageRotateListener rotateListener;
    private String signatureKey;
    private int orientation;
    /** The file's own (EXIF) turn, read where the file is decoded. */
    private int fileRotation;
    /** Quarter turns added by rotate() since the image was set, in degrees. */
    private int userRotation;
    /** Counts images set, so a late decode of an older image is dropped. */
    private int loadGeneration;
    /** The shown bitmap was decoded here from the file, so it is not turned by its orientation yet. */
    private boolean rawFile;
    /** True while this view sets its own bitmap (other drawables come from the image loader). */
    private boolean settingOwn;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageRotateListener(ImageRotateListener listener) {
        this.rotateListener = listener;
    }

    /**
     * The turn the gallery stores for the image, in degrees, on top of the file's own. Bitmaps
     * handed in have the file's own turn applied already; the file decoded here gets it added.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        updateRotation();
    }

    private void updateRotation() {
        setRotationDegrees((rawFile ? fileRotation : 0) + orientation + userRotation);
    }

    /** The cache key of the shown image. */
    public void setSignatureKey(String signatureKey) {
        this.signatureKey = signatureKey;
    }

    public String getSignatureKey() {
        return signatureKey;
    }

    public void setImage(ImageSource source) {
        setImage(source, null);
    }

    /**
     * Shows preview (when given, or source's bitmap) at once; a file source is then decoded
     * in full and replaces it.
     */
    public void setImage(ImageSource source, ImageSource preview) {
        final int generation = ++loadGeneration;
        userRotation = 0;
        rawFile = false;
        updateRotation();
        Bitmap shown = preview != null ? preview.getBitmap() : source.getBitmap();
        if (shown != null) {
            setOwnBitmap(shown);
        }
        final String path = source.getPath();
        if (path == null) {
            return;
        }
        final int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) * 2;
        new Thread(() -> {
            Bitmap decoded = decode(path, maxSide);
            int turn = exifRotation(path);
            if (decoded != null) {
                MAIN.post(() -> {
                    if (generation == loadGeneration) {
                        rawFile = true;
                        fileRotation = turn;
                        setOwnBitmap(decoded);
                        updateRotation();
                    }
                });
            }
        }, "ScaleImageView").start();
    }

    private void setOwnBitmap(Bitmap bitmap) {
        settingOwn = true;
        setImageBitmap(bitmap);
        settingOwn = false;
    }

    /**
     * A drawable from the image loader (e.g. a video frame) replaces any pending decode and is
     * shown as it is.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (!settingOwn) {
            loadGeneration++;
            rawFile = false;
            userRotation = 0;
        }
        super.setImageDrawable(drawable);
        if (!settingOwn) {
            updateRotation();
        }
    }

    /** Decodes the file with the largest power-of-two reduction that keeps it above maxSide. */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        SimilarPhotoScanner.decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return SimilarPhotoScanner.decode(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int exifRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (java.io.IOException | RuntimeException e) {
            return 0;
        }
    }

    /** Whether an image is shown. */
    public boolean isReady() {
        return getDrawable() != null;
    }

    /** Shows the whole image, fitted and centred. */
    public void resetScaleAndCenter() {
        setScale(1f);
    }

    /**
     * Turns the image a quarter clockwise and gives the listener that quarter (onRelease is for a
     * gesture that ends without a turn, so it is not called here).
     */
    public void rotate() {
        userRotation = (userRotation + 90) % 360;
        setScale(1f);
        updateRotation();
        if (rotateListener != null) {
            rotateListener.onRequest(90);
        }
    }
}
