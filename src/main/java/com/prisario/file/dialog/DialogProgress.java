/*
 * Shows a running file operation's progress as a screen of its own, linked to the caller through
 * static state. start stores the cancel action and launches the screen; onCreate registers the new
 * instance as current and lets the view provider set up the window and build the view. Calls to
 * update reach the provider only while an instance is current and a provider is set.
 * setViewProvider must come before start, because without a provider the screen closes as soon as
 * it is created.
 */
package com.prisario.file.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.file.entity.OperationParam;

import filedialog.ProgressViewProvider;

/**
 * Shows the progress of a running file operation over the current screen. The operation reports
 * through update; cancel runs the operation's cancel action, and hiding leaves it running. The
 * app supplies the look through setViewProvider.
 */
public class DialogProgress extends AppCompatActivity {
    public static final String EXTRA_PARAM = "operation_param";
    private static ProgressViewProvider viewProvider;
    /**
     * The one live instance; update reaches the screen only through it.
     */
    private static DialogProgress current;
    /**
     * Stored by start and taken by the cancel button, so one start's action runs at most once.
     */
    private static Runnable cancelAction;
    private boolean progressShown;

    public static void setViewProvider(ProgressViewProvider provider) {
        viewProvider = provider;
    }

    /**
     * Opens the progress screen; onCancel runs when the user cancels.
     */
    public static void start(Context context, OperationParam param, Runnable onCancel) {
        cancelAction = onCancel;
        Intent intent = new Intent(context, DialogProgress.class);
        intent.putExtra(EXTRA_PARAM, param);
        // A context that is not an activity has no task to start the screen in, so Android needs
        // NEW_TASK here.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * current of maximum items are done; -1 of -1 ends the screen.
     */
    public static void update(int done, int maximum) {
        if (current != null && viewProvider != null) {
            // showProgress is called once per instance, on the first report with done of 0 or
            // more; after that, onPostResume no longer calls showContent.
            if (!current.progressShown && done >= 0) {
                current.progressShown = true;
                viewProvider.showProgress();
            }
            viewProvider.onProgressChanged(current, done, maximum);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewProvider == null) {
            finish();
            return;
        }
        OperationParam param = (OperationParam) getIntent().getSerializableExtra(EXTRA_PARAM);
        if (param == null) {
            // An intent without a parameter is shown as moving items to the trash.
            param = OperationParam.RECYCLE;
        }
        current = this;
        setFinishOnTouchOutside(false);
        viewProvider.setupWindow(this, param);
        setContentView(viewProvider.createView(this, param, () -> {
            // The action is cleared before it runs, so pressing cancel twice cannot run it twice.
            Runnable action = cancelAction;
            cancelAction = null;
            if (action != null) {
                action.run();
            }
            finish();
        }, this::finish));
        viewProvider.onOrientationChanged(this, ActivityAccredit.isLandscape(getResources().getConfiguration()));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (viewProvider != null && !progressShown) {
            viewProvider.showContent();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (viewProvider != null) {
            viewProvider.onOrientationChanged(this, ActivityAccredit.isLandscape(newConfig));
        }
    }

    @Override
    public void onBackPressed() {
        // The operation goes on; only the screen closes.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced current; only this instance's own reference
        // is cleared.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
