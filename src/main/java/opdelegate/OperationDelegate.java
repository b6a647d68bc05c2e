package opdelegate;

import android.content.Context;

import fileop.Operation;

/**
 * Per-item hooks of a FileTask, both called on the task's worker thread: onPrepare just before
 * the file work (to set the target path), onOperated right after it (to bring the records in line).
 */
public interface OperationDelegate {

    void onPrepare(Context context, Operation task);

    void onOperated(Context context, Operation task, boolean success);
}
