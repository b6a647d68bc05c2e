/*
 * Decodes cached image files into bitmaps on the disk executor and delivers them to listeners on
 * the main thread. A request whose url and file path match a pending LoadTask joins that task
 * instead of decoding again, and every listener of the task receives the same result. A task is
 * registered in the static pending list, run, and removed once decoding ends; it then notifies
 * success or failure through MainHandler, and successful bitmaps also go into ImageMemoryCache.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import util.MainHandler;
import app.util.StringUtils;

import app.appwall.util.DebugFlags;

import app.thread.ThreadPools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主要负责从本地缓存文件加载图片
 */
public abstract class DiskLoader {

    /**
     * Tasks registered and not yet done decoding; every access synchronizes on the list itself.
     */
    private static final List<LoadTask> pendingTasks = new ArrayList<>();

    /**
     * 处理并且查询相同的网址相同的缓存槽文件
     *
     * @param url      网址
     * @param filePath 文件路劲
     */
    private static LoadTask findTask(String url, String filePath) {
        // Both url and path must match via StringUtils.isEqual, so two urls cached in one file
        // still get separate tasks.
        synchronized (pendingTasks) {
            Iterator<LoadTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                LoadTask task = iterator.next();
                if (StringUtils.isEqual(filePath, task.filePath) && StringUtils.isEqual(url, task.url)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * 从缓存槽中加载图片
     */
    public static void load(ImageLoadListener imageLoadListener, String url, String filePath) {
        LoadTask task = findTask(url, filePath);
        // On no match a new task is registered before it is submitted, so requests arriving during
        // the decode can join it; a null listener still triggers a decode.
        if (task == null) {
            task = new LoadTask(url, filePath);
            if (imageLoadListener != null) {
                task.addListener(imageLoadListener);
            }
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
            ThreadPools.getDiskExecutor().execute(task);
        } else {
            if (imageLoadListener != null) {
                task.addListener(imageLoadListener);
            }
        }
    }

    /**
     * 从缓存槽中加载图片
     */
    public static void loadWithListeners(List<ImageLoadListener> imageLoadListeners, String url, String filePath) {
        // Same flow as load for a whole list, whose elements are copied into the task's own list;
        // the list itself must not be null.
        LoadTask task = findTask(url, filePath);
        if (task == null) {
            task = new LoadTask(url, filePath);
            task.addListeners(imageLoadListeners);
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
            ThreadPools.getDiskExecutor().execute(task);
        } else {
            task.addListeners(imageLoadListeners);
        }
    }

    /**
     * 加载图片
     */
    private static class LoadTask implements Runnable {

        private final String url;
        private final String filePath;
        /**
         * Listeners waiting on this decode, guarded by the list's own monitor and emptied when
         * results are delivered.
         */
        private final List<ImageLoadListener> listeners;

        public LoadTask(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
            this.listeners = new ArrayList<>();
        }

        private void notifyFailure() {
            List<ImageLoadListener> array = new ArrayList<ImageLoadListener>();
            synchronized (listeners) {
                // Snapshot and clear under the lock, then call outside it, so the callbacks run
                // without the lock held.
                array.addAll(listeners);
                listeners.clear();
            }

            for (ImageLoadListener imageLoadListener : array) {
                imageLoadListener.onFailure(url);
            }
        }

        private void notifySuccess(final Bitmap bitmap) {
            List<ImageLoadListener> array = new ArrayList<ImageLoadListener>();
            synchronized (listeners) {
                array.addAll(listeners);
                listeners.clear();
            }
            for (ImageLoadListener imageLoadListener : array) {
                imageLoadListener.onSuccess(url, bitmap);
            }
            // The bitmap is cached by url only after every listener has been told.
            ImageMemoryCache.put(url, bitmap);
        }

        public void addListener(ImageLoadListener imageLoadListener) {
            synchronized (listeners) {
                listeners.add(imageLoadListener);
            }
        }

        public void addListeners(List<ImageLoadListener> imageLoadListeners) {
            synchronized (listeners) {
                listeners.addAll(imageLoadListeners);
            }
        }

        @Override
        public void run() {
            final Bitmap bitmap = decode(url, filePath);
            // Removed before the result is posted, so a request that still finds the task adds
            // its listener before the posted work notifies; a later one starts a fresh decode.
            removeTask(this);
            if (bitmap != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifySuccess(bitmap);
                    }
                });
            } else {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailure();
                    }
                });
            }
        }

    }

    private static void removeTask(LoadTask task) {
        synchronized (pendingTasks) {
            pendingTasks.remove(task);
        }
    }

    /**
     * 从磁盘加载图片
     */
    public static Bitmap decode(String url, String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        // Urls ending in .jpg decode to RGB_565 at 2 bytes a pixel and others to ARGB_8888 at 4,
        // so a 100x100 jpg needs 20,000 bytes rather than 40,000; url must not be null.
        options.inPreferredConfig = url.endsWith(".jpg") ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        options.inMutable = false;

        Bitmap bitmap = null;
        // Any exception or OutOfMemoryError yields null, logged only when debug flags are on; the
        // error case also asks for a garbage collection.
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            if (DebugFlags.isEnabled()) {
                Log.e("AppWallDiskLoader", e.getMessage());
            }
        } catch (OutOfMemoryError e) {
            if (DebugFlags.isEnabled()) {
                Log.e("AppWallDiskLoader", e.getMessage());
            }
            System.gc();
        }
        return bitmap;
    }
}
