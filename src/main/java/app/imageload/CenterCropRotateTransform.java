/*
 * Glide bitmap transformation that center-crops the source to the requested width and height and
 * then rotates the crop by a fixed angle. The angle is part of the cache key, so crops at
 * different angles are cached separately.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CenterCropRotateTransform extends BitmapTransformation {
    private float angle;

    CenterCropRotateTransform(float angle) {
        this.angle = angle;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The angle goes into the disk cache key, so a 90-degree and a 180-degree crop of the same
        // file are stored separately.
        messageDigest.update(getKey().getBytes());
    }

    public String getKey() {
        // For angle 90 this yields center_crop_rotate90.0, because a float is concatenated with
        // its decimal part.
        return "center_crop_rotate" + this.angle;
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int width, int height) {
        Bitmap cropped = TransformationUtils.centerCrop(bitmapPool, bitmap, width, height);
        Matrix matrix = new Matrix();
        // Rotation runs on the center-cropped output, so at 90 or 270 degrees the result's sides are
        // swapped relative to that output.
        matrix.postRotate(this.angle);
        return Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);
    }
}
