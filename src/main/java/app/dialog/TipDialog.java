package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import base.BaseDialog;

/**
 * Fixed tip message with confirm and cancel. Confirm closes the dialog, then runs the optional
 * listener.
 */
public class TipDialog extends BaseDialog {
    private final View.OnClickListener confirmListener;

    public TipDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.confirmListener = onClickListener;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogConfirmMessage, null);
        ((TextView) inflate.findViewById(ResourceIds.dialogMessage)).setText(this.context.getString(StringIds.tipMessage));
        inflate.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                TipDialog.this.dismiss();
                if (TipDialog.this.confirmListener != null) {
                    TipDialog.this.confirmListener.onClick(view);
                }
            }
        });
        inflate.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Cancel never reaches the listener.
                TipDialog.this.dismiss();
            }
        });
        return inflate;
    }
}
