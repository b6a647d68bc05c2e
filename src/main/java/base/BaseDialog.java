package base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import action.DialogAction;
import app.R;

import skin.ThemeColors;

import ui.theme.Theme;
import ui.theme.ThemeManager;

/**
 * Base of the app's dialogs. The subclass builds its view in createContentView; the window is
 * sized and styled from the hooks below (width, full width, bottom sheet, full screen,
 * background, dim, keyboard). While showing, a dialog is registered with its BaseActivity so the
 * activity can close it when it goes away.
 */
public abstract class BaseDialog extends Dialog {
    protected final Context context;
    protected View contentView;
    /**
     * The actions passed with setActions; action is the one this dialog follows.
     */
    protected DialogAction[] actions;
    protected DialogAction action;
    private boolean cancelOnBack = true;
    private boolean cancelOnTouchOutside = true;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The dialog's view.
     */
    protected abstract View createContentView();

    /**
     * The window background; by default a rounded panel in the theme's dialog colour.
     */
    protected Drawable createBackground() {
        Theme theme = ThemeManager.getInstance().getTheme();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(theme.isDark() ? 0xFF2B2B2B : Color.WHITE);
        drawable.setCornerRadius(16 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * True when the background from createBackground replaces the layout's own background.
     */
    protected boolean hasCustomBackground() {
        return false;
    }

    /**
     * A see-through window: no background and no dim.
     */
    protected boolean isTransparent() {
        return false;
    }

    protected boolean isDimmed() {
        return true;
    }

    /**
     * Fills the whole screen.
     */
    protected boolean isFullscreen() {
        return false;
    }

    /**
     * Spans the screen width.
     */
    protected boolean isFullWidth() {
        return false;
    }

    /**
     * Sits at the bottom of the screen, full width.
     */
    protected boolean isBottomSheet() {
        return false;
    }

    /**
     * Where the window sits; the bottom for a bottom sheet, else the centre.
     */
    protected int getGravity() {
        return isBottomSheet() ? Gravity.BOTTOM : Gravity.CENTER;
    }

    /**
     * Draws the window raised, with a shadow.
     */
    protected boolean hasShadow() {
        return true;
    }

    /**
     * Fades the window in and out.
     */
    protected boolean hasAnimation() {
        return true;
    }

    /**
     * Window width in pixels; 0 uses getWidthPercent of the screen width.
     */
    protected int getDialogWidth() {
        return 0;
    }

    /**
     * Share of the screen width used when getDialogWidth is 0.
     */
    protected float getWidthPercent() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Landscape screens get a narrower share so the dialog does not stretch.
        return metrics.widthPixels > metrics.heightPixels ? 0.6f : 0.86f;
    }

    /**
     * Window height in pixels; 0 wraps the content.
     */
    protected int getHeightLimit() {
        return 0;
    }

    protected float getDialogElevation() {
        return 8 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Opens the soft keyboard with the dialog.
     */
    protected boolean shouldShowKeyboard() {
        return false;
    }

    protected boolean isCancelable() {
        return cancelOnBack;
    }

    protected boolean isCanceledOnTouchOutside() {
        return cancelOnTouchOutside;
    }

    public void setCancelOnBack(boolean cancelable) {
        this.cancelOnBack = cancelable;
        setCancelable(cancelable);
    }

    public void setCancelOnTouchOutside(boolean cancelable) {
        this.cancelOnTouchOutside = cancelable;
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Keeps the caller's actions; the first one is the dialog's action.
     */
    public void setActions(DialogAction... actions) {
        this.actions = actions;
        if (actions != null && actions.length > 0) {
            this.action = actions[0];
        }
    }

    public void setButtons(DialogAction... actions) {
        setActions(actions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        contentView = createContentView();
        if (contentView != null) {
            if (hasCustomBackground()) {
                contentView.setBackground(null);
            }
            ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
            if (theme.isDark()) {
                lightenTexts(contentView, theme);
            }
            setContentView(contentView);
        }
        setCancelable(isCancelable());
        setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        applyWindow();
    }

    /**
     * On the dark theme's panel, the layouts' dark texts (text_primary, text_secondary) take the
     * theme's text and icon colours, and hints the icon colour.
     */
    private void lightenTexts(View view, ThemeColors theme) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lightenTexts(((ViewGroup) view).getChildAt(i), theme);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            int color = text.getCurrentTextColor();
            if (color == context.getColor(R.color.text_primary)) {
                text.setTextColor(theme.getTextColor());
                text.setHintTextColor(theme.getIconColor());
            } else if (color == context.getColor(R.color.text_secondary)) {
                text.setTextColor(theme.getIconColor());
            }
        }
    }

    private void applyWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (isTransparent()) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        } else {
            Drawable background = createBackground();
            window.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
            if (isDimmed()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (isFullscreen()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (isFullWidth() || isBottomSheet()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                int width = getDialogWidth();
                params.width = width > 0 ? width
                        : (int) (context.getResources().getDisplayMetrics().widthPixels * getWidthPercent());
            }
            int height = getHeightLimit();
            params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        params.gravity = getGravity();
        params.windowAnimations = hasAnimation() ? android.R.style.Animation_Dialog : 0;
        window.setAttributes(params);
        window.setElevation(hasShadow() ? getDialogElevation() : 0f);
        if (shouldShowKeyboard()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void show() {
        Activity activity = findActivity(context);
        if (activity != null && activity.isFinishing()) {
            return;
        }
        super.show();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addDialog(this);
        }
    }

    @Override
    public void dismiss() {
        Activity activity = findActivity(context);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeDialog(this);
        }
        if (isShowing()) {
            super.dismiss();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
