/*
 * Shows a fullscreen menu overlay on a preview screen that closes itself 3 seconds after show.
 * setActions stores the actions and picks one whose immersive flag decides whether the window
 * hides the navigation bar. createContentView wires the single menu button, which dismisses and
 * then opens either an action menu or a default menu depending on AppConfig. show posts
 * hideRunnable on the main handler, and the dismiss listener removes it so an early dismissal
 * leaves no pending callback.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import base.BaseDialog;

import action.DialogAction;

import util.DensityUtil;
import util.MainHandler;

import app.gallery.AppConfig;

public class PreviewMenuDialog extends BaseDialog {

    public PreviewMenuDialog(Context context) {
        super(context);
    }

    @Override
    public void setActions(DialogAction... actions) {
        this.actions = actions;
        if (actions != null && actions.length >= 1) {
            // One action uses actions[0], otherwise actions[1]; e.g. with three actions this picks
            // actions[1] while the menu button uses actions[2].
            this.action = actions.length == 1 ? actions[0] : actions[1];
        }
        if (this.action != null && this.action.isImmersive()) {
            Window window = getWindow();
            if (window != null) {
                // Sticky immersive mode with a hidden navigation bar keeps the bars hidden,
                // showing them only briefly after a swipe.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        // Falls back to the base background when the helper supplies none.
        Drawable drawable = DialogHelper.getPreviewBackground();
        if (drawable != null)
            return drawable;
        return super.createBackground();
    }


    // Dismisses the dialog automatically after it has been shown for a while
    private final Runnable hideRunnable = () -> {
        try {
            // The isShowing check avoids dismissing an already closed dialog; any exception is
            // printed and swallowed so the delayed callback cannot throw on the main thread.
            if (isShowing())
                dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    @Override
    protected View createContentView() {
        Window window = getWindow();
        if (window != null)
            window.setElevation(getDialogElevation());
        View contentView = LayoutInflater.from(context).inflate(ResourceIdsGroupA.dialog_preview_menu, null);
        contentView.findViewById(ResourceIds.preview_menu_button).setOnClickListener(v -> {
            try {
                this.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogAction dialogAction = null;
            if (actions != null) {
                // Prefers the third action, otherwise the first; with exactly two actions it takes
                // actions[0].
                if (actions.length >= 3)
                    dialogAction = actions[2];
                else if (actions.length >= 1)
                    dialogAction = actions[0];
            }
            if (AppConfig.actionMenuEnabled)
                DialogHelper.showActionMenu((BaseActivity) context, dialogAction);
            else
                DialogHelper.showDefaultMenu((BaseActivity) context);
        });
        // Cancels the pending auto-hide so it cannot fire after the dialog is gone.
        setOnDismissListener(dialog -> MainHandler.getInstance().removeCallbacks(hideRunnable));
        return contentView;
    }

    @Override
    protected int getHeightLimit() {
        int navigationHeight = DensityUtil.dp2px(context, DialogHelper.previewMenuHeight);
        int statusHeight = BasePreviewActivity.getStatusBarHeight();
        // Example: with previewMenuHeight converted to 120 px and a 60 px status bar, the limit is
        // 120 in full screen mode and 60 otherwise.
        if (BasePreviewActivity.isFullScreenMode())
            return navigationHeight;
        return navigationHeight - statusHeight;
    }

    @Override
    public void show() {
        super.show();
        // Auto-dismiss after 3000 ms; each call to show posts another callback.
        MainHandler.getInstance().postDelayed(hideRunnable, 3000L);
    }
}
