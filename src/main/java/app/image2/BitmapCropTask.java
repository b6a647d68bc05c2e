/*
 * Captures what a view currently shows as a bitmap on a background thread and reports the outcome
 * on the main thread. doInBackground hands off to cropInBackground, which draws the view through
 * captureView; onPostExecute passes the bitmap to notifyResult, which turns a null result into
 * onFailed.
 */
package app.image2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

public class BitmapCropTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String TAG = "BitmapCropTask";

    /**
     * Held weakly so a pending task does not keep the view alive; if the view has been collected,
     * the result is null and the callback gets onFailed.
     */
    private final WeakReference<View> viewRef;
    private final CropCallback callback;

    public BitmapCropTask(View view, CropCallback callback) {
        this.viewRef = new WeakReference<>(view);
        this.callback = callback;
    }

    protected Bitmap cropInBackground(Void... params) {
        if (viewRef.get() == null) {
            Log.e(TAG, "Error,  View is null");
            return null;
        }
        try {
            return captureView();
        } catch (Exception e1) {
            Log.e(TAG, "Error,  Bitmap crop failed:" + e1.getMessage());
        }
        return null;
    }

    private Bitmap captureView() {
        View view = viewRef.get();
        // RGB_565 stores 2 bytes per pixel and has no alpha channel, so transparent areas of the
        // view are not kept.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    protected void notifyResult(Bitmap result) {
        if (callback != null) {
            if (result != null) {
                callback.onSucceeded(result);
            } else {
                callback.onFailed();
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return cropInBackground(voids);
    }

    @Override
    protected void onPostExecute(Bitmap aBitmap) {
        notifyResult(aBitmap);
    }
}
