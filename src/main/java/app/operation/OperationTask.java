package app.operation;

import android.content.Context;

import java.util.List;

import app.listener.OperationListener;
import opqueue.OperationQueue;
import operation.FileOperator;

/**
 * Copies or moves a list of items one after another (run by TaskQueue on the file worker). The
 * item listener hears of each item on the worker thread right after its file work; the result
 * listener hears on the main thread how many items succeeded. Items left when the task is
 * cancelled are reported unchecked.
 */
public class OperationTask implements Runnable {

    /** Told on the main thread when the task is through. */
    public interface ResultListener {
        void onFinished(List items, int successCount);
    }

    private final Context context;
    private final List<OperationItem> items;
    private OperationOptions options;
    private OperationListener itemListener;
    private ResultListener resultListener;
    private volatile boolean cancelled;

    public OperationTask(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public OperationTask setOptions(OperationOptions options) {
        this.options = options;
        return this;
    }

    public OperationOptions getOptions() {
        return options;
    }

    public void setItemListener(OperationListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public List<OperationItem> getItems() {
        return items;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        int successCount = 0;
        for (OperationItem item : items) {
            if (cancelled) {
                if (itemListener != null) {
                    itemListener.onItemUnchecked(context, item);
                }
                continue;
            }
            List<String> paths = item.getPaths();
            FileOperator.markBusy(paths);
            boolean success;
            try {
                success = item.execute(context);
            } finally {
                FileOperator.unmarkBusy(paths);
            }
            if (success) {
                successCount++;
            }
            if (itemListener != null) {
                try {
                    itemListener.onItemChecked(context, item, success);
                } catch (RuntimeException e) {
                    // A record that can't be written doesn't undo the file work.
                }
            }
        }
        final int result = successCount;
        if (resultListener != null) {
            OperationQueue.getInstance().postToMain(() -> resultListener.onFinished(items, result));
        }
    }
}
