/*
 * Supplies the view and window setup for the file-operation progress dialog. createView must run
 * first: it inflates the layout, sizes the card to the screen, sets the title by operation type
 * and caches the views that onProgressChanged, showProgress, showContent and onOrientationChanged
 * later update. Before createView runs, those calls do nothing. Progress is shown as a bar, a
 * current/maximum count and a whole-number percentage.
 */
package app.album;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.gallery.PrivacyState;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

import filedialog.ProgressViewProvider;

import java.text.NumberFormat;

import skin.ThemeColors;

import ui.theme.ThemeManager;

import util.ScreenUtils;
import util.WindowUtils;

/**
 * 进度弹窗视图
 */
public class ProgressDialogView implements ProgressViewProvider {
    /**
     * Limited to zero fraction digits, so a ratio of 0.25 prints as a whole percentage such as
     * 25%.
     */
    private final NumberFormat percentFormat;
    private View contentView;
    private View progressView;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView countText;
    private View dialogCard;

    public ProgressDialogView() {
        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        this.percentFormat = percentInstance;
        percentInstance.setMaximumFractionDigits(0);
    }

    @Override
    public void onProgressChanged(DialogProgress dialogProgress, int current, int maximum) {
        // When both values are -1 the dialog finishes. A zero maximum is skipped, which also
        // avoids dividing by zero, and a null progressBar means createView has not run yet.
        if (current == -1 && maximum == -1) {
            dialogProgress.finish();
        } else if (maximum != 0 && this.progressBar != null) {
            // Reaching the maximum finishes the dialog, but the views below are still updated with
            // the final numbers.
            if (current >= maximum) {
                dialogProgress.finish();
            }
            this.progressBar.setProgress(current);
            this.progressBar.setMax(maximum);
            // For current 1 and maximum 4 this shows 1/4, and the percent text below shows 25%.
            this.countText.setText(String.format("%1$d/%2$d", Integer.valueOf(current), Integer.valueOf(maximum)));
            NumberFormat numberFormat = this.percentFormat;
            if (numberFormat != null) {
                // The cast to double keeps the ratio fractional; integer division would give 0 for
                // every current value below the maximum.
                this.percentText.setText(numberFormat.format((double) current / maximum));
            } else {
                this.percentText.setText("");
            }
        }
    }

    @Override
    public void onOrientationChanged(DialogProgress dialogProgress, boolean landscape) {
        View view = this.dialogCard;
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            float f;
            // Landscape gets 70% of the screen width and portrait 95%; for example, 1080 px wide
            // in portrait gives 1026 px. createView applies the same rule.
            if (landscape) {
                f = ScreenUtils.getScreenWidth(dialogProgress) * 0.7f;
            } else {
                f = ScreenUtils.getScreenWidth(dialogProgress) * 0.95f;
            }
            layoutParams.width = (int) f;
            this.dialogCard.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showProgress() {
        View view = this.contentView;
        if (view != null) {
            // Swaps which of the two panes is visible. The contentView check covers both views
            // because createView sets them together.
            view.setVisibility(View.GONE);
            this.progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupWindow(DialogProgress dialogProgress, OperationParam operationParam) {
        WindowUtils.setupTranslucentBars(dialogProgress);
        WindowUtils.setSystemBarStyle(dialogProgress, false, 0, false, 0);
        // Hides the navigation bar in sticky immersive mode only when the operation asks for it; a
        // null window is skipped.
        if (operationParam.isHideNavigation()) {
            Window window = dialogProgress.getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void showContent() {
        View view = this.contentView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView(DialogProgress dialogProgress, OperationParam operationParam, Runnable runnable, Runnable runnable2) {
        View inflate = LayoutInflater.from(dialogProgress).inflate(LayoutIds.dialogProgress, null);
        this.dialogCard = inflate.findViewById(ResourceIds.dialogCard);
        // The current theme must implement ThemeColors, or this cast throws ClassCastException.
        ThemeColors colors = (ThemeColors) ThemeManager.getInstance().getTheme();
        this.dialogCard.setBackground(colors.getDialogBackground());
        ViewGroup.LayoutParams layoutParams = this.dialogCard.getLayoutParams();
        layoutParams.width = (int) ((ScreenUtils.isLandscape(dialogProgress) ? ScreenUtils.getScreenWidth(dialogProgress) * 0.7f
                : ScreenUtils.getScreenWidth(dialogProgress) * 0.95f));
        this.dialogCard.setLayoutParams(layoutParams);
        TextView title = inflate.findViewById(ResourceIds.progressTitle);
        int type = operationParam.getType();
        // Both delete types share one title; any other type keeps the title text from the layout.
        if (type == OperationParam.TYPE_DELETE || type == OperationParam.TYPE_DELETE_PERMANENTLY) {
            title.setText(StringIds.deleting);
        } else if (type == OperationParam.TYPE_MOVE) {
            title.setText(StringIds.moving);
        } else if (type == OperationParam.TYPE_COPY) {
            title.setText(StringIds.copying);
        } else if (type == OperationParam.TYPE_HIDE) {
            title.setText(StringIds.hiding);
        } else if (type == OperationParam.TYPE_UNHIDE) {
            title.setText(StringIds.unhiding);
        } else if (type == OperationParam.TYPE_RESTORE) {
            title.setText(StringIds.restoring);
        }
        this.contentView = inflate.findViewById(ResourceIds.contentLayout);
        this.progressView = inflate.findViewById(ResourceIds.progressLayout);
        this.progressBar = inflate.findViewById(ResourceIds.progressBar);
        this.percentText = inflate.findViewById(ResourceIds.progressPercent);
        this.countText = inflate.findViewById(ResourceIds.progressCount);
        // The cancel button runs the third argument.
        inflate.findViewById(ResourceIds.progressCancel).setOnClickListener(view -> runnable.run());
        // The progress bar's drawable comes from PrivacyState for this dialog context.
        Drawable progressDrawable = PrivacyState.getProgressDrawable(dialogProgress);
        this.progressBar.setProgressDrawable(progressDrawable);
        return inflate;
    }
}
