package fileop;

import android.content.Context;

import com.prisario.file.entity.OperationParam;

import java.util.List;

import opdelegate.OperationDelegate;
import opqueue.OperationQueue;
import opsource.ProgressListener;
import operation.FileOperator;

/**
 * A list of file operations run one after another by OperationQueue. For each item the delegate
 * prepares it, the file work is done, and the delegate brings the records in line; a failed item
 * goes to the failure listener and the task goes on with the next. Progress and the result reach
 * the main thread. The operation list is read when the task runs, so items may be added after
 * the task is made.
 */
public class FileTask implements Runnable {

    /** Told on the main thread when the task is through. */
    public abstract static class ResultListener {
        public abstract void onComplete(List tasks, int successCount);
    }

    /** Told on the worker thread of each item that failed. */
    public interface OnItemFailedListener {
        void onItemFailed(Operation task);
    }

    private final Context context;
    private final List<Operation> operations;
    private OperationDelegate delegate;
    private ResultListener resultListener;
    private ProgressListener progressListener;
    private OnItemFailedListener onItemFailed;
    private Runnable onCancel;
    private OperationParam operationParam;
    private boolean autoContinue;
    private boolean requestAccess;
    private volatile boolean cancelled;

    public FileTask(Context context, List<Operation> operations) {
        this.context = context;
        this.operations = operations;
    }

    public void setDelegate(OperationDelegate delegate) {
        this.delegate = delegate;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnItemFailed(OnItemFailedListener onItemFailed) {
        this.onItemFailed = onItemFailed;
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    public void setOperationParam(OperationParam operationParam) {
        this.operationParam = operationParam;
    }

    public OperationParam getOperationParam() {
        return operationParam;
    }

    /** Whether the task goes on past a failed item without asking (it always does here). */
    public void setAutoContinue(boolean autoContinue) {
        this.autoContinue = autoContinue;
    }

    public boolean isAutoContinue() {
        return autoContinue;
    }

    /** Whether the task may ask for write access to the files (Android 11 and later). */
    public void setRequestAccess(boolean requestAccess) {
        this.requestAccess = requestAccess;
    }

    public boolean isRequestAccess() {
        return requestAccess;
    }

    public List<Operation> getOperations() {
        return operations;
    }

    /** Stops the task before its next item; the cancel callback runs at once. */
    public void cancel() {
        cancelled = true;
        if (onCancel != null) {
            onCancel.run();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        final int total = operations.size();
        int successCount = 0;
        int done = 0;
        postProgress(0, total, ProgressListener.STATE_START);
        for (Operation operation : operations) {
            if (cancelled) {
                break;
            }
            if (delegate != null) {
                delegate.onPrepare(context, operation);
            }
            List<String> paths = operation.getPaths();
            FileOperator.markBusy(paths);
            boolean success;
            try {
                success = operation.execute(context);
            } finally {
                FileOperator.unmarkBusy(paths);
            }
            if (delegate != null) {
                try {
                    delegate.onOperated(context, operation, success);
                } catch (RuntimeException e) {
                    // A record that can't be written doesn't undo the file work.
                }
            }
            if (success) {
                successCount++;
            } else if (onItemFailed != null) {
                onItemFailed.onItemFailed(operation);
            }
            done++;
            postProgress(done, total, ProgressListener.STATE_RUNNING);
        }
        postProgress(done, total, ProgressListener.STATE_END);
        final int result = successCount;
        if (resultListener != null) {
            OperationQueue.getInstance().postToMain(() -> resultListener.onComplete(operations, result));
        }
    }

    private void postProgress(int current, int total, int state) {
        final ProgressListener listener = progressListener;
        if (listener != null) {
            OperationQueue.getInstance().postToMain(() -> listener.onProgress(context, current, total, state, operationParam));
        }
    }
}
