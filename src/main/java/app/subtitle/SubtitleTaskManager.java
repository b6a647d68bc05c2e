package app.subtitle;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Background tasks bound to a screen, and the waiting dialog shown while one runs. A screen that
 * stops cancels its tasks with stopAll().
 */
public class SubtitleTaskManager {

    private static final List<Entry> tasks = new ArrayList<>();
    private static Dialog waitingDialog;

    private SubtitleTaskManager() {
    }

    private static class Entry {
        final Activity activity;
        final Future<?> future;

        Entry(Activity activity, Future<?> future) {
            this.activity = activity;
            this.future = future;
        }
    }

    /** Binds a running task to the screen that started it. */
    public static void register(Activity activity, Future<?> future) {
        synchronized (tasks) {
            tasks.add(new Entry(activity, future));
        }
    }

    /** Cancels the tasks the screen started. */
    public static void stopAll(Activity activity) {
        synchronized (tasks) {
            Iterator<Entry> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                if (entry.activity == activity) {
                    entry.future.cancel(true);
                    iterator.remove();
                }
            }
        }
    }

    /** Forgets the tasks that are done. */
    public static void refresh() {
        synchronized (tasks) {
            Iterator<Entry> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().future.isDone()) {
                    iterator.remove();
                }
            }
        }
    }

    /** Number of tasks still known. */
    public static int getTaskCount() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    public static void setWaitingDialog(Dialog dialog) {
        waitingDialog = dialog;
    }

    /** Closes the waiting dialog, if one shows. */
    public static void dismissWaiting() {
        Dialog dialog = waitingDialog;
        waitingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
