/*
 * Shows a horizontal bar that runs indeterminately until the first valid progress report, then
 * turns into a determinate bar with a current/max count under it.
 */
package progress;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ui.theme.ThemeManager;

/**
 * A bar with the count of steps done below it.
 */
public class SimpleProgressDialog extends BaseProgressDialog {
    private ProgressBar progressBar;
    private TextView countText;

    public SimpleProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        // The horizontal style attribute gives a bar; the plain constructor would give a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        root.addView(progressBar);
        countText = new TextView(context);
        countText.setGravity(Gravity.END);
        countText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        root.addView(countText);
        return root;
    }

    @Override
    public void setProgress(int current, int max) {
        // Reports that come before createContentView has built the views, or that have max 0 or
        // below, are dropped, and the bar keeps its previous state.
        if (progressBar == null || max <= 0) {
            return;
        }
        progressBar.setIndeterminate(false);
        progressBar.setMax(max);
        progressBar.setProgress(current);
        // current is not clamped in the text: 3 of 10 reads 3/10, while the bar itself keeps its
        // progress within 0..max.
        countText.setText(current + "/" + max);
    }
}
