package ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.gallery.base.BaseActivity;

import popup.DismissCallback;

import ui.theme.ThemeManager;

/**
 * A panel that drops down from an anchor view. The window does not take focus, so a touch
 * outside reaches the activity, which closes the popup through DismissCallback. A showing popup
 * is registered with its BaseActivity and removed again when it closes.
 */
public abstract class PopupDialog implements DismissCallback {
    protected final Activity activity;
    private PopupWindow window;
    private Runnable dismissAction;

    public PopupDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The popup's content, built each time it is shown.
     */
    protected abstract View createContentView();

    public void show(View anchor) {
        if (activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        dismiss();
        View content = createContentView();
        if (content == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeManager.getInstance().getTheme().isDark() ? 0xFF2B2B2B : 0xFFFFFFFF);
        background.setCornerRadius(8 * density);
        content.setBackground(background);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setElevation(8 * density);
        window.setOutsideTouchable(false);
        window.setOnDismissListener(() -> {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).removePopup(this);
            }
            if (dismissAction != null) {
                dismissAction.run();
            }
        });
        window.showAsDropDown(anchor);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addPopup(this);
            ((BaseActivity) activity).setDismissCallback(this);
        }
    }

    /**
     * Runs each time the popup closes.
     */
    public void setOnDismissAction(Runnable action) {
        this.dismissAction = action;
    }

    @Override
    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            try {
                window.dismiss();
            } catch (Exception ignored) {
                // The anchor's window may already be gone.
            }
        }
    }
}
