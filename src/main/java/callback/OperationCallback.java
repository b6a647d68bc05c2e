package callback;

import android.view.View;

import action.DialogAction;

/**
 * Options of a file operation started from a full-screen preview: instead of a progress dialog,
 * the operation shows its progress in the screen's own operation bar (a layout holding a
 * progress view).
 */
public class OperationCallback extends DialogAction {
    private final View progressLayout;
    private final View progressView;

    public OperationCallback(View progressLayout, View progressView, boolean autoContinue) {
        super(autoContinue, true, false);
        this.progressLayout = progressLayout;
        this.progressView = progressView;
    }

    public View getProgressLayout() {
        return progressLayout;
    }

    public View getProgressView() {
        return progressView;
    }

    /**
     * Shows or hides the operation bar.
     */
    public void setProgressVisible(boolean visible) {
        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
