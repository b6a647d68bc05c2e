package app.util;

/**
 * Shared stop flag between a task's owner and the worker doing it: the owner cancels, the worker
 * checks {@link #isDone()} between steps and stops.
 */
public class TaskController {
    private volatile boolean done;

    /**
     * Asks the worker to stop as soon as it can.
     */
    public void cancel() {
        done = true;
    }

    /**
     * Marks the work as finished (by the worker).
     */
    public void setDone() {
        done = true;
    }

    /**
     * True once the work was cancelled or finished.
     */
    public boolean isDone() {
        return done;
    }
}
