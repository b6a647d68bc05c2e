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

/**
 * One layout for two states: isPositive picks the header background, title and message.
 */
public class StatusTipDialog extends BaseDialog {
    private final View.OnClickListener confirmListener;
    private final boolean isPositive;

    public StatusTipDialog(Context context, boolean z, View.OnClickListener onClickListener) {
        super(context);
        this.isPositive = z;
        this.confirmListener = onClickListener;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogStatusTip, null);
        View findViewById = inflate.findViewById(ResourceIds.dialogHeader);
        TextView textView = (TextView) inflate.findViewById(ResourceIds.dialogTitle);
        TextView textView2 = (TextView) inflate.findViewById(ResourceIds.dialogMessage);
        if (this.isPositive) {
            findViewById.setBackgroundResource(DrawableIds.statusPositiveBackground);
            textView.setText(this.context.getString(StringIds.statusPositiveTitle));
            textView2.setText(this.context.getString(StringIds.statusPositiveMessage));
        } else {
            findViewById.setBackgroundResource(DrawableIds.statusNegativeBackground);
            textView.setText(this.context.getString(StringIds.statusNegativeTitle));
            textView2.setText(this.context.getString(StringIds.statusNegativeMessage));
        }
        inflate.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Dismiss before the callback, so the listener runs with the dialog closed. A null
                // listener just closes it.
                StatusTipDialog.this.dismiss();
                if (StatusTipDialog.this.confirmListener != null) {
                    StatusTipDialog.this.confirmListener.onClick(view);
                }
            }
        });
        // Cancel only closes; the listener is never called from here.
        inflate.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                StatusTipDialog.this.dismiss();
            }
        });
        return inflate;
    }
}
