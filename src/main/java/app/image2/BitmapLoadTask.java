/*
 * Loads an image from a file or content Uri off the main thread, scaled down toward screen size
 * and turned upright. loadInBackground reads only the bounds first, picks a power-of-two sample
 * size from them and the screen size, and decodes the pixels, retrying with a larger sample size
 * on out-of-memory. It then rotates by the requested angle plus the EXIF orientation. The static
 * helpers each reopen the Uri, so the content is read at least three times, and the result, which
 * may be null, goes to the LoadCallback on the main thread.
 */
package app.image2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import util.IoUtils;
import util.ScreenUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String TAG = "BitmapLoadTask";

    private final WeakReference<Context> contextRef;
    private final Uri uri;
    private final LoadCallback callback;
    private final int rotation;

    public BitmapLoadTask(Context context, Uri uri, int rotation, LoadCallback callback) {
        contextRef = new WeakReference<>(context);
        this.uri = uri;
        this.rotation = rotation;
        this.callback = callback;
    }

    /**
     * Converts the EXIF orientation into degrees. A stream that cannot be opened or parsed, or any
     * orientation besides the four listed, yields 0.
     */
    public static int readExifRotation(Context context, Uri uri) {
        ExifInterface exifInterface = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            if (null != is) {
                exifInterface = new ExifInterface(is);
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(is);
        }
        int degree = 0;
        if (exifInterface != null) {
            // A missing tag reads as 1, ORIENTATION_NORMAL, which gives 0.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }

    /**
     * Doubles the sample size only while both halved dimensions still exceed the limits, so the
     * decoded image stays at least screen-sized on one side. For example, 8000x6000 against
     * 1080x1920 stops at 2 and decodes to 4000x3000. An image over 10000 on either side starts at
     * 2, so 12000x9000 ends at 4.
     */
    private static int computeInSampleSize(int x, int y, int width, int height) {
        int inSampleSize = 1;
        if (x > 10000 || y > 10000) {
            inSampleSize = 2;
        }
        if (y > height || x > width) {
            while ((y / 2 / inSampleSize > height) && (x / 2 / inSampleSize > width)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight without
     * allocating pixels. The flag is cleared again so the caller can reuse the same options for
     * the real decode. Only an exception makes this return null.
     */
    public static BitmapFactory.Options decodeBounds(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inJustDecodeBounds = false;
            return options;
        } catch (Exception e1) {
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        // On out-of-memory the sample size is doubled and decoding is retried.
        while (true) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                return BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e1) {
                // Any exception, including failure to open the Uri, ends the loop with null; only
                // OutOfMemoryError leads to another attempt.
                return null;
            } catch (OutOfMemoryError e3) {
                // The sample size goes 1, 2, 4, 8 and so on, with no upper limit, until a decode
                // succeeds or something throws.
                options.inSampleSize = options.inSampleSize * 2;
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        }
    }

    protected Bitmap loadInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            Log.e(TAG, "Error, context is null");
            return null;
        }
        if (uri == null) {
            Log.e(TAG, "Error, Uri is null");
            return null;
        }
        String scheme = uri.getScheme();
        // Only these two schemes are accepted because every read goes through
        // ContentResolver.openInputStream.
        if (!ContentResolver.SCHEME_FILE.equals(scheme) && !ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Log.e(TAG, "Error, Invalid Uri scheme " + scheme);
            return null;
        }

        BitmapFactory.Options options = decodeBounds(context, uri);
        if (options == null) {
            Log.e(TAG, "Error, Bitmap Options could not be decoded from the Uri: [" + uri + "]");
            return null;
        }
        int maxWidth = ScreenUtils.getScreenWidth(context, true);
        int maxHeight = ScreenUtils.getScreenHeight(context, true);

        int useMaxScale = computeInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inSampleSize = useMaxScale;

        Bitmap sampled = decodeBitmap(context, uri, options);
        // Execution continues; with sampled null, rotatedBitmap is also null, the recycle step is
        // skipped, and null is returned.
        if (sampled == null) {
            Log.e(TAG, "Error, Bitmap could not be decoded from the Uri: [" + uri + "]");
        }

        int exifRotation = readExifRotation(context, uri);
        Bitmap rotatedBitmap;
        if ((rotation != 0 || exifRotation != 0) && sampled != null) {
            int rotate = rotation + exifRotation;
            // Only one subtraction is applied: 90 plus 270 gives 0, and 270 plus 270 gives 180.
            if (rotate >= 360) rotate -= 360;
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, sampled.getWidth() / 2.0f, sampled.getHeight() / 2.0f);
            // With filtering on, a 90 or 270 degree turn swaps the output width and height.
            rotatedBitmap = Bitmap.createBitmap(sampled, 0, 0, sampled.getWidth(), sampled.getHeight(), matrix, true);
        } else {
            rotatedBitmap = sampled;
        }
        // createBitmap can hand back the source itself when the matrix changes nothing, so the
        // original is recycled only when a new bitmap was made.
        if (rotatedBitmap != sampled) {
            sampled.recycle();
        }
        return rotatedBitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return loadInBackground(voids);
    }

    protected void deliverResult(Bitmap result) {
        if (callback != null) {
            callback.onLoaded(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }
}
