/*
 * Entry points for getting a bitmap by url, tried in order: memory cache, then the cache file
 * named from the url, then a download through GiftLoader. display reports progress to an
 * ImageViewTarget and loads asynchronously; load decodes on the caller's thread; preload only
 * downloads missing files.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import res.DrawableLoader;

import util.FileUtils;

import app.resources3.DrawableIds;

import app.appwall.util.CacheFileNames;
import app.appwall.util.DebugFlags;

/**
 * 图片加载
 */
public abstract class ImageLoader {

    /**
     * 同步加载,请在异步线程中调用
     */
    public static Bitmap load(String url) {
        // Returns the cached bitmap, else decodes the cache file and caches the result; null when
        // both miss.
        Bitmap bitmap = ImageMemoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }

        String filePath = CacheFileNames.getFilePath(url);
        bitmap = DiskLoader.decode(url, filePath);
        if (bitmap != null) {
            ImageMemoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * 使用默认的占位图
     */
    public static void display(ImageView imageView, String url) {
        Context context = imageView.getContext();
        Drawable placeholder = DrawableLoader.getDrawable(context, DrawableIds.placeholder);
        displayWithPlaceholder(imageView, url, placeholder);
    }

    /**
     * 使用指定的占位图
     */
    public static void displayWithPlaceholder(ImageView imageView, String url, Drawable placeholder) {
        ImageLoadListener imageLoadListener = new ImageViewTarget(imageView, placeholder);
        // onStart tags the view with this url first, so results for an older url are later
        // ignored; a null url ends in onFailure, which shows the placeholder.
        imageLoadListener.onStart(url);
        if (url == null) {
            imageLoadListener.onFailure(url);
            return;
        }

        Bitmap bitmap = ImageMemoryCache.get(url);
        if (bitmap != null) {
            imageLoadListener.onSuccess(url, bitmap);
            return;
        }

        imageLoadListener.onPlaceholder(url);

        //从磁盘缓存加载或者下载图片缓存槽
        String filePath = CacheFileNames.getFilePath(url);
        // An existing file is only decoded; a missing one is downloaded first and then decoded.
        if (FileUtils.exists(filePath)) {
            DiskLoader.load(imageLoadListener, url, filePath);
        } else {
            GiftLoader.load(imageLoadListener, url, filePath);
        }
    }

    /**
     * 预加载图标到缓存中
     */
    public static void preload(String url) {
        if (DebugFlags.isEnabled()) {
            Log.v("AppWallBitmapLoader", "url:" + url);
        }
        String filePath = CacheFileNames.getFilePath(url);
        if (FileUtils.exists(filePath)) {
            return;
        }
        GiftLoader.load(null, url, filePath);
    }
}
