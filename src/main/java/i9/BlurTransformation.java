/*
 * Blurs the picture through Glide: transform draws the source, shrunk by SAMPLING and rotated by
 * the orientation, into a pooled bitmap, then blurs its pixel array in place with three
 * row-then-column box-blur passes. equals, hashCode and updateDiskCacheKey all use radius and
 * orientation, so Glide keeps a separate cached result for each pair.
 */
package i9;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs an image for backgrounds (e.g. a memory's cover behind its title), after turning it by
 * its orientation. The image is first reduced to a quarter, then box-blurred three times, which
 * is close to a Gaussian blur of the given radius at full size.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "i9.BlurTransformation";
    /**
     * Shrink factor for each side, also used to divide the radius, so the blur is measured in
     * reduced pixels.
     */
    private static final int SAMPLING = 4;

    private final int radius;
    private final int orientation;

    public BlurTransformation(int radius) {
        this(radius, 0);
    }

    public BlurTransformation(int radius, int orientation) {
        this.radius = radius;
        this.orientation = orientation;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are ignored; each side is clamped to at least 1 so
        // a source under 4 pixels still gives a valid bitmap.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        // A turn of 90 or 270 swaps the sides: a 400x300 source gives width 100, height 75 and a
        // 75x100 output.
        boolean turned = orientation % 180 != 0;
        int outW = turned ? height : width;
        int outH = turned ? width : height;
        Bitmap bitmap = pool.get(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // The order matters: shrink, move the shrunk centre to the origin, rotate about it, then
        // move it to the output centre so the turned image fills the output exactly.
        matrix.postScale(1f / SAMPLING, 1f / SAMPLING);
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(orientation);
        matrix.postTranslate(outW / 2f, outH / 2f);
        canvas.drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Radius in reduced pixels, kept between 1 and 25: 40 gives 10, 2 gives 0 and is raised to
        // 1, 200 is capped at 25.
        int r = Math.max(1, Math.min(radius / SAMPLING, 25));
        int[] pixels = new int[outW * outH];
        bitmap.getPixels(pixels, 0, outW, 0, 0, outW, outH);
        // The array is blurred in place, so each pass blurs the previous pass's result.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, outW, outH, r, true);
            boxBlur(pixels, outW, outH, r, false);
        }
        bitmap.setPixels(pixels, 0, outW, 0, 0, outW, outH);
        return bitmap;
    }

    /** One box blur of the given radius along rows (horizontal) or columns. */
    private static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Each row or column is copied out first because the loop below overwrites pixels the
        // sliding window still needs to read.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            int alpha = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            // Seeds the window for position 0 with indexes -r..r clamped to the edge, so edge
            // pixels are counted repeatedly instead of reading outside the line.
            for (int i = -r; i <= r; i++) {
                int c = line[Math.max(0, Math.min(length - 1, i))];
                // The unsigned shift keeps alpha in 0..255 even though the top bit makes the int
                // negative.
                alpha += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
            int size = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                pixels[horizontal ? l * width + i : i * width + l] =
                        ((alpha / size) << 24) | ((red / size) << 16) | ((green / size) << 8) | (blue / size);
                // Slides the window one step: the sample at i-r leaves, i+r+1 enters, both
                // clamped. With r=1 at i=0 the window held indexes 0,0,1; next it holds 0,1,2.
                int out = line[Math.max(0, i - r)];
                int in = line[Math.min(length - 1, i + r + 1)];
                alpha += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                blue += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).orientation == orientation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + orientation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // Eight bytes, radius then orientation as ints, so each pair gives its own disk-cache key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(orientation).array());
    }
}
