/*
 * Glide bitmap transformation that rotates the whole decoded bitmap by a fixed angle and ignores
 * the requested width and height. The angle is part of the cache key.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransform extends BitmapTransformation {
    private float angle;

    public RotateTransform(float angle) {
        this.angle = angle;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getKey().getBytes());
    }

    public String getKey() {
        // Angle 270 gives rotate270.0; the angle in the key keeps the cache entries for different
        // rotations apart.
        return "rotate" + this.angle;
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postRotate(this.angle);
        // A 400 by 300 bitmap at 90 degrees comes out 300 by 400; the final true filters the
        // rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
