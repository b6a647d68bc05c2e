package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import ui.theme.ThemeManager;

/**
 * Base of the dialogs shown as fragments of a BActivity. The host activity is kept in activity.
 * Each time the dialog starts, and after a configuration change, the window is styled again:
 * configureWindow (background, navigation bar), then applyWindowParams (size, dim).
 */
public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment {
    protected T activity;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        } else if (!isTitleVisible()) {
            setStyle(STYLE_NO_TITLE, 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCancelOnTouchOutside());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindow();
        onDialogShow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindow();
    }

    /**
     * Styles and sizes the window for the current configuration.
     */
    public void refreshWindow() {
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        configureWindow(dialog, window);
        WindowManager.LayoutParams params = window.getAttributes();
        applyWindowParams(params);
        window.setAttributes(params);
    }

    /**
     * Called each time the dialog is shown, after the window is styled.
     */
    public void onDialogShow() {
    }

    protected void configureWindow(Dialog dialog, Window window) {
        window.setBackgroundDrawable(getWindowBackground());
        if (isCustomWindowStyle()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags = isLightNavigation() ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    protected void applyWindowParams(WindowManager.LayoutParams params) {
        Configuration configuration = getResources().getConfiguration();
        params.width = getDialogWidth(configuration);
        params.height = getDialogHeight(configuration);
        if (isBackgroundDimmed()) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
    }

    protected int getDialogWidth(Configuration configuration) {
        return isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) (getResources().getDisplayMetrics().widthPixels * 0.86f);
    }

    protected int getDialogHeight(Configuration configuration) {
        return isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The window background; by default a plain panel in getBackgroundColor.
     */
    protected Drawable getWindowBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    public int getBackgroundColor() {
        return ThemeManager.getInstance().getTheme().isDark() ? 0xFF2B2B2B : Color.WHITE;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isTitleVisible() {
        return false;
    }

    public boolean isCancelOnTouchOutside() {
        return true;
    }

    public boolean isBackgroundDimmed() {
        return true;
    }

    /**
     * True when the dialog draws behind a transparent navigation bar, styled by isLightNavigation.
     */
    protected boolean isCustomWindowStyle() {
        return false;
    }

    public boolean isLightNavigation() {
        return !ThemeManager.getInstance().getTheme().isDark();
    }

    public boolean isLightStatusBar() {
        return !ThemeManager.getInstance().getTheme().isDark();
    }

    /**
     * The bars stay see-through; the dialog's background shows behind them.
     */
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    public int getNavigationBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * True to keep the navigation bar hidden while the dialog shows.
     */
    public boolean isImmersive() {
        return activity != null && (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * Runs when the dialog closes, however it is closed.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
