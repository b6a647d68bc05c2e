/*
 * Builds a dialog's whole view in code from a Params: a title with an optional divider, then a
 * custom view or a message, then a row of up to three buttons. createDialog applies the cancel
 * flags and wraps the caller's show and dismiss listeners, so tracked dialogs join DialogManager
 * when shown and every dialog leaves it when dismissed. onCreate sets the built view, the window
 * background and the window width. Params also acts as a permission rationale builder: the confirm
 * and cancel listeners become the positive and negative buttons.
 */
package alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import rationale.RationaleDialog;

/**
 * The app's plain message dialog: a title, a message or a custom content view, and up to three
 * buttons, all described by Params. Without autoDismiss a button only runs its listener, which
 * closes the dialog itself.
 */
public class CommonDialog extends Dialog {
    private final Activity activity;
    private final Params params;

    /**
     * The constructor is private, so every instance comes from createDialog, which attaches the
     * flags and the DialogManager bookkeeping.
     */
    private CommonDialog(Activity activity, Params params) {
        super(activity);
        this.activity = activity;
        this.params = params;
    }

    public static Dialog createDialog(Activity activity, Params params) {
        CommonDialog dialog = new CommonDialog(activity, params);
        dialog.setCancelable(params.cancelable);
        dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        // A tracked dialog is added only once it is actually shown, so dismissAll reaches only
        // dialogs that have a window; the caller's own onShow runs after that.
        dialog.setOnShowListener(d -> {
            if (params.tracked) {
                DialogManager.add(dialog);
            }
            if (params.onShow != null) {
                params.onShow.onShow(d);
            }
        });
        dialog.setOnDismissListener(d -> {
            // Runs for tracked and untracked dialogs alike; removing a dialog that was never added
            // leaves the list unchanged.
            DialogManager.remove(dialog);
            if (params.onDismiss != null) {
                params.onDismiss.onDismiss(d);
            }
        });
        return dialog;
    }

    /**
     * The dialog is returned even when the activity is finishing and show was skipped, so callers
     * may get back a dialog that never appeared.
     */
    public static Dialog showDialog(Activity activity, Params params) {
        Dialog dialog = createDialog(activity, params);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, which is why it comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(buildView());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(params.background != null ? params.background : defaultBackground());
            // The width is 86% of the screen width in pixels and the height wraps the content; on
            // a 1080 px wide screen this gives (int) 928.8 = 928 px.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.86f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private Drawable defaultBackground() {
        GradientDrawable drawable = new GradientDrawable();
        // Without a caller background, light mode gets white and dark mode gets dark grey, both
        // with 16 dp corners.
        drawable.setColor(params.lightMode ? Color.WHITE : 0xFF2B2B2B);
        drawable.setCornerRadius(dp(16));
        return drawable;
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates: 16 dp at density 2.75 is 44.0, so 44 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(24);
        // The padding is 24 dp on the left, top and right, and 16 dp at the bottom, since the
        // button row adds its own 16 dp top margin.
        root.setPadding(padding, padding, padding, dp(16));
        if (!TextUtils.isEmpty(params.title)) {
            TextView title = new TextView(activity);
            title.setText(params.title);
            title.setTextColor(params.titleColor);
            // titleTextSize is in pixels; at 0 or below, the TextView keeps its default size.
            if (params.titleTextSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
            }
            if (params.typeface != null) {
                title.setTypeface(params.typeface);
            }
            root.addView(title);
            // The divider is one pixel high and appears only when there is a title to sit under.
            if (params.dividerVisible) {
                View divider = new View(activity);
                divider.setBackgroundColor(0x1F000000);
                root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        // A custom contentView wins; the message text is used only when there is no content view.
        View content = params.contentView;
        if (content == null && !TextUtils.isEmpty(params.message)) {
            TextView message = new TextView(activity);
            message.setText(params.message);
            // contentColor overrides messageColor unless it was left at UNSET.
            message.setTextColor(params.contentColor != Params.UNSET ? params.contentColor : params.messageColor);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content = message;
        }
        if (content != null) {
            // A view can have only one parent, and addView throws if it already has one, so a
            // content view kept in a reused Params is first detached from its former parent.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            // The content sits in a frame that has contentPadding on every side and contentMargin
            // above and below.
            FrameLayout holder = new FrameLayout(activity);
            holder.setPadding(params.contentPadding, params.contentPadding, params.contentPadding, params.contentPadding);
            holder.addView(content);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = params.contentMargin;
            lp.bottomMargin = params.contentMargin;
            root.addView(holder, lp);
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The buttons are added neutral, negative, positive, so they appear in that order from
        // left to right, pushed to the end of the row; a button whose text is empty is skipped.
        addButton(buttons, params.neutralText, params.neutralTextColor, null, params.neutralListener, DialogInterface.BUTTON_NEUTRAL);
        addButton(buttons, params.negativeText, params.negativeTextColor, params.negativeBackground, params.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, params.positiveText, params.positiveTextColor, params.positiveBackground, params.positiveListener, DialogInterface.BUTTON_POSITIVE);
        // The row is added only when at least one button has text, so a dialog with no buttons has
        // no empty strip at the bottom.
        if (buttons.getChildCount() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(16);
            root.addView(buttons, lp);
        }
        return root;
    }

    private void addButton(LinearLayout parent, CharSequence text, int color, Drawable background,
                           DialogInterface.OnClickListener listener, int which) {
        // A null or empty text means this button is left out entirely.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight(dp(40));
        button.setPadding(dp(16), 0, dp(16), 0);
        if (params.typeface != null) {
            button.setTypeface(params.typeface);
        }
        button.setBackground(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        // The listener gets this dialog and the DialogInterface constant of the button. With
        // autoDismiss off and a listener set, the dialog stays open until that listener closes it.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            // A button without a listener just closes the dialog.
            if (listener == null || params.autoDismiss) {
                dismiss();
            }
        });
        // With buttonMode 1 each button gets width 0 and weight 1, so two buttons split the row
        // into equal halves; otherwise each button wraps its text.
        LinearLayout.LayoutParams lp = params.buttonMode == 1
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every button gets an 8 dp left margin, the first one included.
        lp.leftMargin = dp(8);
        parent.addView(button, lp);
    }

    /**
     * What a CommonDialog shows. Also serves as the rationale of a permission request.
     */
    public static class Params implements RationaleDialog.Builder {
        /**
         * A colour field left at this value is not applied.
         */
        public static final int UNSET = -1;
        /**
         * Tracked dialogs are closed by DialogManager.dismissAll.
         */
        public boolean tracked;
        /**
         * The layout the caller prefers; the dialog builds the same parts in code.
         */
        public int layoutId;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        /**
         * Each listener is called with the dialog and the button's constant; a null listener makes
         * its button only close the dialog.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnShowListener onShow;
        public DialogInterface.OnDismissListener onDismiss;
        public Drawable background;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Typeface typeface;
        public float titleTextSize;
        /**
         * The defaults are dark text for the light background that lightMode gives.
         */
        public int titleColor = Color.BLACK;
        public int messageColor = 0x8A000000;
        public int contentColor = UNSET;
        public int positiveTextColor = Color.BLACK;
        public int negativeTextColor = Color.GRAY;
        public int neutralTextColor = Color.GRAY;
        public boolean dividerVisible;
        /**
         * Both cancel flags default to true, so back and a touch outside close the dialog unless
         * the caller turns them off.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean lightMode = true;
        public boolean autoDismiss = true;
        /**
         * 1 gives the buttons equal shares of the row; otherwise they sit at the end.
         */
        public int buttonMode;
        public View contentView;
        /**
         * Set to 8 dp only by create; a Params made with new keeps 0.
         */
        public int contentMargin;
        public int contentPadding;

        /**
         * The margin is 8 dp truncated to pixels, for example 24 px at density 3.
         */
        public static Params create(Activity activity, boolean tracked) {
            Params params = new Params();
            params.tracked = tracked;
            params.contentMargin = (int) (8 * activity.getResources().getDisplayMetrics().density);
            return params;
        }

        @Override
        public Dialog createDialog(Activity activity, DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel) {
            // The permission flow's confirm and cancel replace any positive and negative listeners
            // set earlier; the dialog is returned unshown.
            positiveListener = onConfirm;
            negativeListener = onCancel;
            return CommonDialog.createDialog(activity, this);
        }
    }
}
