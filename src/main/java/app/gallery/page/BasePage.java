/*
 * Lifecycle and background-loading core for pages: attach places the root view into a parent and,
 * by default, triggers reload, while detach removes it. Each load runs as a DataLoadTask on the
 * shared background or serial executor and calls loadWith off the UI thread. The result is then
 * passed to onResult and onDataLoaded on the UI thread. A shared detached flag lets tasks drop
 * both the work and the result for a page that is no longer attached.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import executor.AppExecutors;
import menu.MenuItem;
import menu.TaskManager;

public abstract class BasePage implements TaskManager.TaskListener {
    protected BaseActivity activity;
    /**
     * Starts as true, so a task started before the first attach does nothing.
     */
    private final AtomicBoolean detached = new AtomicBoolean(true);
    protected View rootView;
    /**
     * Each positive count swallows one later load: with 2, the next two reloads return at once and
     * the third runs.
     */
    protected int skipCount = 0;

    public BasePage(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View view) {
    }

    public int scrollToEntity(ImageEntity entity) {
        return -1;
    }

    /**
     * detached is cleared before reload so the new task is not discarded. The root view is built
     * only once, and it is added only when it has no parent, because Android refuses to add a view
     * that already has one.
     */
    public void attach(ViewGroup parent) {
        detached.set(false);
        if (rootView == null) {
            rootView = createView();
        }
        if (rootView.getParent() == null) {
            parent.addView(rootView);
        }
        if (shouldLoadOnAttach()) {
            reload();
        }
    }

    /**
     * Setting detached first makes any running task drop its result.
     */
    public void detach() {
        detached.set(true);
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public List getTopItems() {
        return null;
    }

    public List getBottomItems() {
        return null;
    }

    /**
     * Subclasses either assign rootView before attach or override this method to build it.
     */
    public View createView() {
        return rootView;
    }

    public View getCurrentView() {
        return null;
    }

    public List getSelectedItems() {
        return null;
    }

    public List getAllItems() {
        return null;
    }

    public List getMenuItems() {
        return null;
    }

    public List getPageItems() {
        return null;
    }

    public List getActionItems() {
        return null;
    }

    public boolean shouldLoadOnAttach() {
        return true;
    }

    public boolean useSerialExecutor() {
        return false;
    }

    public void reload() {
        loadAsync(null);
    }

    public void loadAsync(Object payload) {
        if (useSerialExecutor()) {
            executeLoad(AppExecutors.serial(), payload);
        } else {
            executeLoad(AppExecutors.background(), payload);
        }
    }

    protected void executeLoad(Executor executor, Object payload) {
        // A positive skipCount swallows this load request
        if (skipCount > 0) {
            skipCount--;
            return;
        }
        // The task key is this page's toString().
        executor.execute(new DataLoadTask(toString(), payload));
    }

    protected Object loadInBackground() {
        return null;
    }

    protected Object loadWith(Object payload) {
        return loadInBackground();
    }

    public boolean isCacheable() { return false; }

    /** Other names hosts use for the back handler isCacheable(). */
    public boolean onBackKey() { return isCacheable(); }

    public boolean handleBackPressed() { return isCacheable(); }

    public boolean onBackPressed() { return isCacheable(); }

    protected void onResult(Object payload, Object data) {
        onDataLoaded(data);
    }

    protected void onDataLoaded(Object data) {
    }

    /**
     * Tasks compare and hash by key only, so two loads of the same page are equal whatever their
     * payload.
     */
    class DataLoadTask implements Runnable {
        private final String key;
        private final Object payload;

        public DataLoadTask(String key, Object payload) {
            this.key = key;
            this.payload = payload;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && getClass() == obj.getClass()) {
                DataLoadTask other = (DataLoadTask) obj;
                return key.equals(other.key);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public void run() {
            // The flag is checked here before the load and again on the UI thread, because the
            // page may be detached while loadWith runs.
            if (detached.get()) {
                return;
            }
            Object data = loadWith(payload);
            activity.runOnUiThread(() -> {
                if (getOwner().detached.get()) {
                    return;
                }
                getOwner().onResult(payload, data);
            });
        }

        private BasePage getOwner() {
            return BasePage.this;
        }
    }
}
