package app.imageload;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import d5.d_2;

import j5.h0_2;

import java.security.MessageDigest;

public class CenterCropRotateTransform extends j5.h_2 {
    private float angle;

    CenterCropRotateTransform(float angle) {
        this.angle = angle;
    }

    @Override
    public void a(MessageDigest messageDigest) {
        messageDigest.update(getKey().getBytes());
    }

    /**
     * The angle is part of the key, so each rotation is cached separately. A float of 90 gives
     * "center_crop_rotate90.0".
     */
    public String getKey() {
        return "center_crop_rotate" + this.angle;
    }

    @Override
    protected Bitmap c(d_2 bitmapPool, Bitmap bitmap, int width, int height) {
        Bitmap cropped = h0_2.b(bitmapPool, bitmap, width, height);
        Matrix matrix = new Matrix();
        // Rotation runs on the output of h0_2.b, so at 90 or 270 degrees the result's sides are
        // swapped relative to that output.
        matrix.postRotate(this.angle);
        return Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);
    }
}
