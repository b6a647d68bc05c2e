/*
 * Receives BitmapCropTask's outcome: the captured bitmap, or a failure.
 */
package app.image2;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSucceeded(Bitmap bitmap);

    void onFailed();
}
