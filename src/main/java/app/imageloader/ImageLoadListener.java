package app.imageloader;

import android.graphics.Bitmap;

/**
 * 图片加载监听
 */
public interface ImageLoadListener {

    // 开始加载
    void onStart(String url);

    // 加载失败
    void onFailure(String url);

    // 加载默认图
    void onPlaceholder(String url);

    // 加载成功
    void onSuccess(String url, Bitmap bitmap);
}
