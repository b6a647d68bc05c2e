package app.thread;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import executor.AppExecutors;

/**
 * Executors for the small image loader: disk decoding shares the app's background pool, and
 * downloads get a pool of their own so that a slow network does not hold up decoding.
 */
public final class ThreadPools {
    private static final Executor NETWORK = createNetworkExecutor();

    private ThreadPools() {
    }

    public static Executor getDiskExecutor() {
        return AppExecutors.background();
    }

    public static Executor getNetworkExecutor() {
        return NETWORK;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static Executor createNetworkExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread thread = new Thread(r, "app-network");
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
