package app.listener;

import android.content.Context;

import app.operation.OperationItem;

/**
 * Hears of each item of a copy or move task on the worker thread: done (with its outcome), or
 * skipped because the task was cancelled.
 */
public interface OperationListener {
    void onItemChecked(Context context, OperationItem item, boolean success);

    void onItemUnchecked(Context context, OperationItem item);
}
