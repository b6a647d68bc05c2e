/* Stand-in for the photo-editor module's background loader (editor-only helper). */
package zb;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads data for a part of an editor screen: {@link #loadInBackground} runs on a worker thread,
 * then {@link #onLoadFinished} runs on the main thread with the previous and the new result,
 * unless the activity is finishing by then.
 */
public abstract class ActivityLoader {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected AppCompatActivity activity;
    private Object result;

    public ActivityLoader(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void load() {
        load(null);
    }

    public void load(final Object param) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object value = loadInBackground(param);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && activity.isFinishing()) {
                            return;
                        }
                        Object old = result;
                        result = value;
                        onLoadFinished(old, value);
                    }
                });
            }
        });
    }

    /** Work done off the main thread; nothing by default. */
    protected Object loadInBackground(Object param) {
        return null;
    }

    /** Result handed back on the main thread; ignored by default. */
    protected void onLoadFinished(Object oldValue, Object newValue) {
    }
}
