package app.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.gallery.ImageMoveTask;

/**
 * Shows a blocking spinner over a private-space or trash screen while a file operation (hiding,
 * restoring, deleting) still runs in the background, and takes it away when the operation ends.
 * The screens call {@link #show()} (or {@link #update()}) after each load.
 */
public class ProgressHelper {
    private static final long POLL_MS = 300L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (ImageMoveTask.running && !activity.isFinishing()) {
                handler.postDelayed(this, POLL_MS);
            } else {
                dismiss();
            }
        }
    };

    public ProgressHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the spinner if an operation is running; it hides by itself when the operation ends.
     */
    public void show() {
        // The move task's flag tells that an operation runs (PrivacyState only guards taps).
        if (activity.isFinishing() || !ImageMoveTask.running) {
            dismiss();
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            FrameLayout content = new FrameLayout(activity);
            ProgressBar bar = new ProgressBar(activity);
            content.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            dialog.setContentView(content);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, POLL_MS);
    }

    /**
     * Same as {@link #show()}.
     */
    public void update() {
        show();
    }

    public void dismiss() {
        handler.removeCallbacks(poll);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
