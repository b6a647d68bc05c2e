package com.prisario.gallery.view.subscaleview;

import android.graphics.Bitmap;

/**
 * What a {@link ScaleImageView} shows: a file path to decode, or a bitmap already decoded.
 */
public final class ImageSource {

    private final String path;
    private final Bitmap bitmap;

    private ImageSource(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    /** An image file to decode. */
    public static ImageSource uri(String path) {
        return new ImageSource(path, null);
    }

    /** A bitmap decoded elsewhere (e.g. by the image cache); the view does not recycle it. */
    public static ImageSource cachedBitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap);
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
