/*
 * Downloads a remote image to its cache file on the network executor, merging concurrent requests
 * for the same url and path into one task. When the download ends, work posted to the main thread
 * removes the task from the pending list. On success its listeners go to DiskLoader to decode the
 * new file, and a matching gift record, if the data source has one, is passed to its notifier; on
 * failure each listener gets onFailure.
 */
package app.imageloader;

import com.prisario.appwall.GiftEntity;

import app.appwall.data.GiftDataSource;

import app.appwall.query.GiftRequest;

import util.MainHandler;
import app.util.StringUtils;

import app.appwall.download.DownloadExecutor;
import app.appwall.download.DownloadRequest;

import appwall.AppWallManager;

import app.thread.ThreadPools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 廣告加載類似於圖片加載 此處爲服務類
 * 從外網下載圖片資源並存入本地硬盤
 */
public abstract class GiftLoader {

    /**
     * Downloads not yet finished; guarded by the list's own monitor.
     */
    private static final List<GiftTask> pendingTasks = new ArrayList<>();
    /**
     * Shared network executor; each task holds one of its threads for the whole download, since
     * the download call returns its result synchronously.
     */
    private static final Executor executor = ThreadPools.getNetworkExecutor();

    // 從緩存槽中獲取是否包含有相同的任務真對同一個廣告
    private static GiftTask findTask(String url, String filePath) {
        synchronized (pendingTasks) {
            Iterator<GiftTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                GiftTask task = iterator.next();
                if (StringUtils.isEqual(filePath, task.filePath) && StringUtils.isEqual(url, task.url)) {
                    return task;
                }
            }
        }
        return null;
    }

    // 開始運行圖片加載(這張圖片是廣告的圖片)
    public static void load(ImageLoadListener imageLoadListener, String url, String filePath) {
        // Lookup and insert share one lock, so concurrent calls for one url and path start a
        // single download; findTask re-enters the same monitor.
        synchronized (pendingTasks) {
            GiftTask task = findTask(url, filePath);
            if (task == null) {
                task = new GiftTask(url, filePath);
                if (imageLoadListener != null) {
                    task.addListener(imageLoadListener);
                }
                // 保存到緩存槽中下次不在進行再次加載等待任務完成刪來
                pendingTasks.add(task);


                // 執行開始運行

                executor.execute(task);
            } else {
                if (imageLoadListener != null) {
                    task.addListener(imageLoadListener);
                }
            }
        }
    }

    //選中當前的廣告任務開始加載
    private static class GiftTask implements Runnable {
        private final String url;
        private final String filePath;
        /**
         * Listeners for this download; additions lock the list.
         */
        private final List<ImageLoadListener> listeners;

        public GiftTask(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
            this.listeners = new ArrayList<>();
        }

        private void notifyFailure() {
            for (ImageLoadListener imageLoadListener : listeners) {
                imageLoadListener.onFailure(url);
            }
            listeners.clear();
        }
        // 開始加載
        private void loadGift() {
            // The listeners are copied into DiskLoader's decode task for this file, or into one
            // already pending, so they receive the decoded bitmap on the main thread.
            DiskLoader.loadWithListeners(listeners, url, filePath);
            //獲取廣告實體內容
            GiftDataSource giftDataSource = AppWallManager.getInstance().getGiftDataSource();
            // The gift is queried by a request built from this url; only a found record is passed
            // to the notifier's onGiftChanged.
            GiftEntity dbGift = (GiftEntity) giftDataSource.query(new GiftRequest(url));
            if (dbGift != null) {
                giftDataSource.getNotifier().onGiftChanged(dbGift);
            }
        }

        // 添加廣告加載任務監聽
        public void addListener(ImageLoadListener imageLoadListener) {
            synchronized (listeners) {
                listeners.add(imageLoadListener);
            }
        }

        // 開始在廣告任務中下載廣告內容（圖片）
        @Override
        public void run() {
            // 加載完成前需要等待
            Boolean result = DownloadExecutor.execute(new DownloadRequest(url, filePath));
            // Both outcomes are handled on the main thread; the task leaves the pending list in
            // the posted work, before its listeners are notified.
            if (result) {
                MainHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        removeTask(GiftTask.this);
                        loadGift();
                    }
                });
            } else {
                MainHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        // 任務完成刪除掉
                        removeTask(GiftTask.this);
                        notifyFailure();
                    }
                });
            }
        }
    }

    private static void removeTask(GiftTask task) {
        synchronized (pendingTasks) {
            pendingTasks.remove(task);
        }
    }

}
