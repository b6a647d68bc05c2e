package app.task;

import app.operation.OperationTask;
import opqueue.OperationQueue;

/**
 * Queues copy and move tasks on the same worker as the other file tasks, so they run one after
 * another.
 */
public class TaskQueue {
    private static final TaskQueue INSTANCE = new TaskQueue();

    private TaskQueue() {
    }

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    public void enqueue(OperationTask task) {
        OperationQueue.getInstance().execute(task);
    }
}
