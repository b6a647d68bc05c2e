/*
 * Singleton that fans download events out to registered callbacks. For each event it copies the
 * list under its lock and posts one main-thread runnable per callback. An error and a completion
 * both arrive as onResult, told apart only by the result code.
 */
package app.download;

import java.util.ArrayList;
import java.util.List;

import app.callback.DownloadCallback;
import util.MainHandler;

/**
 * Tells every registered callback, on the main thread, about the progress and end of every
 * download task; a task's own callback is told directly.
 */
public final class DownloadNotifier {
    private static final DownloadNotifier INSTANCE = new DownloadNotifier();

    private final List<DownloadCallback> callbacks = new ArrayList<>();

    private DownloadNotifier() {
    }

    public static DownloadNotifier getInstance() {
        return INSTANCE;
    }

    public void addCallback(DownloadCallback callback) {
        synchronized (callbacks) {
            // Adding an equal callback again is ignored, so each event reaches it once.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(DownloadCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void notifyProgress(final String id, final long finished, final long total) {
        // The copy lets callbacks add or remove themselves while events go out; a callback removed
        // after the copy can still get an event already posted.
        for (final DownloadCallback callback : snapshot()) {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(id, finished, total);
                }
            });
        }
    }

    public void notifyError(String id, int errorCode) {
        notifyResult(id, errorCode);
    }

    public void notifyComplete(String id) {
        // Success is code 0, so an error reported with code 0 would look like a completion.
        notifyResult(id, FallbackDownloader.RESULT_SUCCESS);
    }

    private void notifyResult(final String id, final int result) {
        for (final DownloadCallback callback : snapshot()) {
            MainHandler.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(id, result);
                }
            });
        }
    }

    private List<DownloadCallback> snapshot() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }
}
