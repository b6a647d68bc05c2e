package opqueue;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fileop.FileTask;

/**
 * Runs file tasks one after another on one worker thread, so two tasks never touch the same
 * files at once. Results are handed to the main thread.
 */
public class OperationQueue {
    private static final OperationQueue INSTANCE = new OperationQueue();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Executor executor = worker;

    private OperationQueue() {
    }

    public static OperationQueue getInstance() {
        return INSTANCE;
    }

    public void enqueue(FileTask task) {
        execute(task);
    }

    /** Runs any job on the queue's worker, after the tasks already queued. */
    public void execute(Runnable job) {
        executor.execute(job);
    }

    /** Runs on the main thread (at once when already there). */
    public void postToMain(Runnable job) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            job.run();
        } else {
            mainHandler.post(job);
        }
    }

    /** Replaces the worker, e.g. with a direct executor; null restores the worker thread. */
    public void setExecutor(Executor executor) {
        this.executor = executor == null ? worker : executor;
    }
}
