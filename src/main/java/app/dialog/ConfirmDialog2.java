/*
 * Shows a two-button confirmation dialog. Its content view is inflated from a layout and filled
 * with the given title and message. The confirm button closes the dialog and then calls the
 * caller's listener.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import base.BaseDialog;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

public class ConfirmDialog2 extends BaseDialog {
    private final View.OnClickListener listener;
    private final String title;
    private final String message;
    private final boolean hideCancel;

    /**
     * Uses the five-argument constructor with hideCancel set to false, so the cancel button stays
     * visible.
     */
    public ConfirmDialog2(Context context, String title, String message, View.OnClickListener listener) {
        this(context, title, message, false, listener);
    }

    public ConfirmDialog2(Context context, String title, String message, boolean hideCancel, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.hideCancel = hideCancel;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupA.q0, null);
        // A null or empty title or message leaves the text the layout already holds in that view.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) root.findViewById(ResourceIds.A4)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) root.findViewById(ResourceIds.q4)).setText(message);
        }
        TextView sure = root.findViewById(ResourceIds.m4);
        TextView cancel = root.findViewById(ResourceIds.j4);
        if (hideCancel) {
            cancel.setVisibility(View.GONE);
        }
        // Dismisses first and then calls the listener with the clicked view, so a null listener
        // makes confirm a plain dismiss.
        sure.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        cancel.setOnClickListener(v -> {
            dismiss();
        });
        return root;
    }

}
