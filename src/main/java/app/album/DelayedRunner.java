/*
 * Debounces requests and runs the callback on the AppExecutors pool. postDelayedRun re-arms a 500
 * ms handler message, and the handler starts a WorkerTask when none is active. A request that
 * arrives while a task is running is kept as pending, for consumePending to replay.
 */
package app.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import executor.AppExecutors;

/**
 * 延迟任务执行器
 * 封装了Handler和线程池,创建Handler和WorkerTask对象
 * 通过Handler延迟(500ms)后在线程池中执行任务
 */
public class DelayedRunner {
    private final Handler handler;
    private WorkerTask currentTask;
    private boolean pending;
    private final Callback callback;

    public interface Callback {
        void onTaskRun();
    }

    public class WorkerTask implements Runnable {
        /**
         * Holds 0 while queued, 1 while running and 2 when finished. It is volatile because the
         * pool thread writes it and the handler thread reads it.
         */
        private volatile int state = 0;

        @Override
        public void run() {
            this.state = 1;
            callback.onTaskRun();
            this.state = 2;
        }

        public int getState() {
            return this.state;
        }
    }

    public DelayedRunner(Callback callback) {
        this.callback = callback;
        //Handler第一个参数是Looper
        this.handler = new Handler(Looper.myLooper()) {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                DelayedRunner.this.scheduleTask();
            }
        };
    }

    private void scheduleTask() {
        WorkerTask task = this.currentTask;
        if (task == null || task.getState() == 2) {
            this.currentTask = new WorkerTask();
            AppExecutors.getExecutor().execute(this.currentTask);
        } else if (this.currentTask.getState() == 1) {
            this.pending = true;
        }
    }

    public boolean consumePending() {
        if (this.pending) {
            postDelayedRun();
            this.pending = false;
            return true;
        }
        return false;
    }

    public void postDelayedRun() {
        Handler handler = this.handler;
        if (handler != null) {
            // Removing message 0 first collapses repeated calls made within 500 ms into one run.
            handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 500L);
        }
    }

}
