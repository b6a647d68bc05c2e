/*
 * Receives the bitmap BitmapLoadTask decoded, which can be null.
 */
package app.image2;

import android.graphics.Bitmap;

public interface LoadCallback {
    void onLoaded(Bitmap bitmap);
}
