/*
 * Shows load results in an ImageView held through a weak reference, so a pending load does not
 * keep the view alive. onStart tags the view with the url; success and failure apply only while
 * that tag still equals their url, since the view may meanwhile have started loading another one.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.util.StringUtils;

import java.lang.ref.WeakReference;

import app.resources3.ViewTagIds;

public class ImageViewTarget implements ImageLoadListener {

    private WeakReference<ImageView> viewRef;

    private Drawable placeholder; // 占位画面

    public ImageViewTarget(ImageView imageView, Drawable placeholder) {
        this.viewRef = new WeakReference<>(imageView);
        this.placeholder = placeholder;
    }

    @Override
    public void onStart(String url) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            imageView.setTag(ViewTagIds.imageUrlTag, url);
        }
    }

    @Override
    public void onFailure(String url) {
        ImageView imageView = viewRef.get();
        if (imageView != null && StringUtils.isEqual(url, imageView.getTag(ViewTagIds.imageUrlTag))) {
            imageView.setImageDrawable(placeholder);
            // Clearing the tag makes any later result for this url be ignored.
            imageView.setTag(ViewTagIds.imageUrlTag, null);
        }
    }

    @Override
    public void onPlaceholder(String url) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            // Shown unconditionally, with no tag check.
            imageView.setImageDrawable(placeholder);
        }
    }

    @Override
    public void onSuccess(String url, Bitmap bitmap) {
        ImageView imageView = viewRef.get();
        if (imageView != null && StringUtils.isEqual(url, imageView.getTag(ViewTagIds.imageUrlTag))) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
