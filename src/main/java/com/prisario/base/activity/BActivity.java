package com.prisario.base.activity;

import android.app.Application;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executor;

/**
 * Root of every screen. onCreate runs the screen hooks in a fixed order: initApplication (once per
 * process), onCreatePrepare, parseIntent (true ends the set-up there), the content view from
 * createContentView / getLayoutId, initViews, then onContentViewCreated. Background loading goes
 * through loadDataAsync: loadInBackground on the executor, onDataLoaded on the main thread.
 */
public abstract class BActivity extends AppCompatActivity {
    private static boolean sApplicationInitialized;
    /**
     * Set while a screen shows without the status bar.
     */
    private static boolean sFullScreenMode;
    /**
     * The view given to setContentView; null when the screen has no layout or parseIntent ended
     * the set-up.
     */
    protected View rootView;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!sApplicationInitialized) {
            sApplicationInitialized = true;
            initApplication(getApplication());
        }
        onCreatePrepare(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (parseIntent(savedInstanceState)) {
            return;
        }
        rootView = createContentView();
        if (rootView != null) {
            setContentView(rootView);
        }
        // The views are bound before onContentViewCreated, so the theme applied there finds them.
        initViews(rootView, savedInstanceState);
        onContentViewCreated();
    }

    /**
     * Back that nothing inside the screen takes ends the screen through finish(), as Android does
     * for a screen opened from another, so each screen's own finish() runs.
     */
    @Override
    public void onBackPressed() {
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Runs once per process, before the first screen is created.
     */
    public void initApplication(Application application) {
    }

    /**
     * Runs before super.onCreate, for window and language set-up.
     */
    protected void onCreatePrepare(Bundle savedInstanceState) {
    }

    /**
     * Reads the intent and saved state before any view exists. Returning true means the screen
     * ends here (it has called finish), so no content view is set.
     */
    protected boolean parseIntent(Bundle savedInstanceState) {
        return false;
    }

    /**
     * The screen's layout; 0 means no layout.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Inflates getLayoutId by default; screens that stack views override it.
     */
    protected View createContentView() {
        int layoutId = getLayoutId();
        return layoutId == 0 ? null : getLayoutInflater().inflate(layoutId, null);
    }

    /**
     * Binds the views of the content view.
     */
    protected void initViews(View rootView, Bundle savedInstanceState) {
    }

    /**
     * Runs after the views are bound.
     */
    protected void onContentViewCreated() {
    }

    /**
     * True when the screen is shown inside another app's task, as a picker for example.
     */
    public boolean isEmbedded() {
        return false;
    }

    /**
     * Whether the screen follows the theme's status and navigation bar colours.
     */
    protected boolean shouldApplySystemBarStyle() {
        return true;
    }

    /**
     * Whether the screen has a toolbar.
     */
    protected boolean hasToolbar() {
        return false;
    }

    /**
     * Runs on the load executor; the result goes to onDataLoaded.
     */
    protected Object loadInBackground(Object args) {
        return null;
    }

    /**
     * Runs on the main thread with the arguments and the result of loadInBackground, unless the
     * screen has been destroyed meanwhile.
     */
    protected void onDataLoaded(Object args, Object result) {
    }

    /**
     * Loads in the background with the given arguments.
     */
    public void loadDataAsync(Executor executor, final Object args) {
        executor.execute(() -> {
            final Object result = loadInBackground(args);
            runOnUiThread(() -> {
                if (!destroyed && !isFinishing()) {
                    onDataLoaded(args, result);
                }
            });
        });
    }

    /**
     * Loads in the background with no arguments.
     */
    public void startLoad() {
        loadDataAsync(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void loadData() {
        startLoad();
    }

    public void reload() {
        startLoad();
    }

    public void reloadData() {
        startLoad();
    }

    public static boolean isFullScreenMode() {
        return sFullScreenMode;
    }

    protected static void rememberFullScreen(boolean fullScreen) {
        sFullScreenMode = fullScreen;
    }

    /**
     * The system status bar height in pixels.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
