package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs tasks one at a time on its own daemon thread. A {@link PriorityTask} with a higher
 * priority runs before waiting tasks of lower priority; otherwise tasks run in submission order.
 * {@link #getInstance()} is the shared one used by the scan screens.
 */
public class TaskExecutor implements Executor {
    private static volatile TaskExecutor instance;
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final ThreadPoolExecutor executor;

    public TaskExecutor() {
        executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, "task-executor");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        if (command == null) {
            return;
        }
        executor.execute(command instanceof PriorityTask ? command : new PriorityTask(0, command));
    }

    /**
     * A task with a priority; higher runs first, equal priorities in submission order.
     */
    public static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private final int priority;
        private final Runnable runnable;
        private final long sequence = SEQUENCE.getAndIncrement();

        public PriorityTask(int priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
        }

        public int getPriority() {
            return priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(sequence, other.sequence);
        }
    }
}
