/*
 * Runs one download request as a Runnable and relays its start, progress and result to a
 * DownloadCallback on the main thread. The static create method checks the request and builds the
 * task. The constructor takes a downloader from the request's factory and wraps it in a
 * FallbackDownloader when a fallback URL is set. run executes the download synchronously on
 * whatever thread calls it. It passes a shared TaskController, so cancel and isDone called from
 * other threads reach the running download, and it passes itself as the progress listener.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.callback.DownloadCallback;
import util.Logger;
import app.util.TaskController;
import util.ToastUtils;

final class DownloadTask implements Runnable, DownloadListener {
    private final DownloadCallback listener;
    private final TaskController controller;
    private final DownloadRequest request;
    private final Downloader downloader;
    private final Handler handler;
    private boolean cancelled;

    private DownloadTask(DownloadCallback listener, DownloadRequest request) {
        this.listener = listener;
        this.controller = new TaskController();
        this.request = request;
        this.handler = new Handler(Looper.getMainLooper());
        if (request.getFallbackUrl() == null) {
            this.downloader = request.getFactory().createDownloader();
        } else {
            this.downloader = new FallbackDownloader(request.getFactory().createDownloader(), request.getId(), request.getFallbackUrl());
        }
    }

    /**
     * Throws a NullPointerException at once when the URL or save path is missing, and shows a
     * toast when a weak network delay above zero is set.
     */
    public static DownloadTask create(DownloadCallback listener, DownloadRequest request) {
        if (request.getUrl() == null) {
            throw new NullPointerException("DownloadTask : DownloadUrl cannot be null");
        }
        if (request.getSavePath() == null) {
            throw new NullPointerException("DownloadTask : DownloadSaveFilePath cannot be null");
        }
        if (request.getWeakNetworkDelay() > 0) {
            ToastUtils.show(com.lb.library.AppContext.getInstance().getContext(), "正在使用弱网环境,请在正式版时取消此操作");
        }
        return new DownloadTask(listener, request);
    }

    private void notifyResult(final String id, final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(id, result);
            }
        });
    }

    private void notifyStart(final String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(id);
            }
        });
    }

    public void cancel() {
        controller.cancel();
    }

    @Override
    public void onProgress(final String id, final long finish, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(id, finish, total);
            }
        });
    }


    public boolean isDone() {
        return controller.isDone();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        // The start notice, the blocking download and the result notice run in this order, and the
        // URL serves as the id in both notices.
        notifyStart(request.getUrl());
        int result = downloader.download(request, controller, DownloadTask.this);
        if (Logger.enabled) {
            Log.i("DownloadTask", "onDownloadEnd url:" + request.getUrl() + " result :" + result);
        }
        notifyResult(request.getUrl(), result);
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mDownloadUrl=" + request.getUrl() +
                '}';
    }
}
