/*
 * Watches for content changes and collapses bursts into one MediaDataSource refresh on the main
 * thread, never sooner than six seconds after the previous refresh.
 */
package app.gallery.db;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 监听图片变化
 */
public class MediaStoreObserver extends ContentObserver {

    private long lastChangeTime;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MediaDataSource.getInstance().refresh();
            lastChangeTime = System.currentTimeMillis();
        }
    };


    public MediaStoreObserver() {
        super(null);
    }

    /**
     * 发生变化反馈，短时间内的多次变化合并为一次延迟刷新
     */
    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            handler.removeMessages(1);
            // Example: a refresh 2 s ago gives 4000 ms; one 10 s ago gives max(100, -4000) = 100
            // ms; lastChangeTime starts at 0, so the first change waits 100 ms.
            long delay = Math.max(100, 6 * 1000 - (System.currentTimeMillis() - lastChangeTime));
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }
}
