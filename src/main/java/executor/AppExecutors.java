package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared executors. Background work goes to a small pool; disk writes and rotations
 * each run one at a time, in order. The background and serial executors skip a task when an equal
 * one is still waiting, so a burst of identical reload requests runs once.
 */
public final class AppExecutors {
    private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final Executor BACKGROUND = new DedupExecutor(POOL_SIZE, "app-background");
    private static final Executor SERIAL = new DedupExecutor(1, "app-serial");
    private static final Executor DISK_IO = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new NamedThreadFactory("app-disk-io"));
    private static final Executor ROTATE = new DedupExecutor(1, "app-rotate");

    private AppExecutors() {
    }

    /**
     * General background work (loading, scanning).
     */
    public static Executor background() {
        return BACKGROUND;
    }

    /**
     * Background work that must run one task at a time, in order.
     */
    public static Executor serial() {
        return SERIAL;
    }

    /**
     * Database and file writes, one at a time, in order.
     */
    public static Executor diskIo() {
        return DISK_IO;
    }

    /**
     * Image rotations, one at a time.
     */
    public static Executor getRotateExecutor() {
        return ROTATE;
    }

    /** Same as {@link #background()}. */
    public static Executor getExecutor() {
        return BACKGROUND;
    }

    /** Same as {@link #background()}. */
    public static Executor getBackgroundExecutor() {
        return BACKGROUND;
    }

    /** Same as {@link #background()}. */
    public static Executor getInstance() {
        return BACKGROUND;
    }

    /** Same as {@link #background()}. */
    public static Executor getWorkExecutor() {
        return BACKGROUND;
    }

    /** Same as {@link #diskIo()}. */
    public static Executor getIoExecutor() {
        return DISK_IO;
    }

    /**
     * Fixed pool of daemon threads that drops a task equal to one still waiting in its queue.
     */
    private static final class DedupExecutor extends ThreadPoolExecutor {
        DedupExecutor(int threads, String name) {
            super(threads, threads, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                    new NamedThreadFactory(name));
            allowCoreThreadTimeOut(true);
        }

        @Override
        public void execute(Runnable command) {
            if (command == null) {
                return;
            }
            synchronized (this) {
                if (getQueue().contains(command)) {
                    return;
                }
                super.execute(command);
            }
        }
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
