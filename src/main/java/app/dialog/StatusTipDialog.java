/*
 * Shows one of two fixed status messages, chosen by isPositive, with a header background, title
 * and message that change together. Confirm dismisses and then runs the optional listener with the
 * clicked view; cancel only dismisses. The flag is final and read when the content view is built,
 * so one instance always shows the same variant.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import base.BaseDialog;

public class StatusTipDialog extends BaseDialog {
    private final View.OnClickListener confirmListener;
    private final boolean isPositive;

    public StatusTipDialog(Context context, boolean isPositive, View.OnClickListener confirmListener) {
        super(context);
        this.isPositive = isPositive;
        this.confirmListener = confirmListener;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogStatusTip, null);
        View headerView = root.findViewById(ResourceIds.dialogHeader);
        TextView titleView = root.findViewById(ResourceIds.dialogTitle);
        TextView messageView = root.findViewById(ResourceIds.dialogMessage);
        // Both branches set all three views, so neither variant keeps text or a background from
        // the layout.
        if (this.isPositive) {
            headerView.setBackgroundResource(DrawableIds.statusPositiveBackground);
            titleView.setText(this.context.getString(StringIds.statusPositiveTitle));
            messageView.setText(this.context.getString(StringIds.statusPositiveMessage));
        } else {
            headerView.setBackgroundResource(DrawableIds.statusNegativeBackground);
            titleView.setText(this.context.getString(StringIds.statusNegativeTitle));
            messageView.setText(this.context.getString(StringIds.statusNegativeMessage));
        }
        root.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Dismissal happens before the listener. If no listener was passed, confirm has
                // the same effect as cancel.
                StatusTipDialog.this.dismiss();
                if (StatusTipDialog.this.confirmListener != null) {
                    StatusTipDialog.this.confirmListener.onClick(view);
                }
            }
        });
        root.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                StatusTipDialog.this.dismiss();
            }
        });
        return root;
    }
}
