/*
 * Builds an image-to-view matrix: scaleToFit derives scales from the two rectangles and either
 * lets setRectToRect handle FIT_XY and FIT_CENTER or centres the scaled source through
 * applyCentered.
 */
package util;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Matrix helpers for image views.
 */
public final class MatrixUtil {
    private MatrixUtil() {
    }

    /**
     * Sets the matrix so that the source rectangle is fitted into the destination rectangle the
     * way the scale type says.
     */
    public static void scaleToFit(Matrix matrix, RectF src, RectF dst, ImageScaleTypes.ScaleType type) {
        matrix.reset();
        // An empty source or destination leaves the matrix reset to identity.
        if (src.width() <= 0 || src.height() <= 0 || dst.width() <= 0 || dst.height() <= 0) {
            return;
        }
        float sx = dst.width() / src.width();
        float sy = dst.height() / src.height();
        switch (type) {
            case FIT_XY:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                return;
            case FIT_CENTER:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                return;
            case CENTER_INSIDE: {
                // A 200x100 source in a 100x100 view gives sx 0.5 and sy 1, so scale 0.5; a 50x50
                // source gives 2, capped to 1.
                float scale = Math.min(1f, Math.min(sx, sy));
                applyCentered(matrix, src, dst, scale);
                return;
            }
            case CENTER_CROP:
            default:
                applyCentered(matrix, src, dst, Math.max(sx, sy));
        }
    }

    private static void applyCentered(Matrix matrix, RectF src, RectF dst, float scale) {
        matrix.setTranslate(-src.left, -src.top);
        matrix.postScale(scale, scale);
        // Crop example: 200x100 into 100x100 scales by 1, so the x offset is (100-200)/2 = -50.
        matrix.postTranslate(dst.left + (dst.width() - src.width() * scale) / 2f,
                dst.top + (dst.height() - src.height() * scale) / 2f);
    }
}
