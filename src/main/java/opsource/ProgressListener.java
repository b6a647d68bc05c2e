package opsource;

import android.content.Context;

import com.prisario.file.entity.OperationParam;

/**
 * Told on the main thread how a FileTask advances: once with {@link #STATE_START}, after each item
 * with {@link #STATE_RUNNING}, and once with {@link #STATE_END}. The plain listener does nothing.
 */
public class ProgressListener {
    public static final int STATE_START = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_END = 2;

    /**
     * @param current items done so far
     * @param total   items in the task
     * @param state   one of the STATE_ constants
     * @param param   the task's kind of operation; may be null
     */
    public void onProgress(Context context, int current, int total, int state, OperationParam param) {
    }
}
