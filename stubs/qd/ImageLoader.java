/* Stand-in for the photo-editor module's image loader (editor-only helper). */
package qd;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads editor images into views: bundled resources and local files. Remote images are not
 * fetched; the view is cleared instead.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    public static void clear(Activity activity, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public static void loadResource(Activity activity, int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    public static void loadFile(Activity activity, String path, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public static void loadUrl(Activity activity, String url, ImageView imageView) {
        clear(activity, imageView);
    }
}
