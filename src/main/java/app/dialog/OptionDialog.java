package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import base.BaseDialog;

/**
 * Confirm/cancel dialog whose text comes from its layout. Confirm closes the dialog, then runs the
 * optional listener.
 */
public class OptionDialog extends BaseDialog {
    private final View.OnClickListener confirmListener;

    public OptionDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.confirmListener = onClickListener;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogOption, null);
        View findViewById = inflate.findViewById(ResourceIds.dialogConfirm);
        TextView textView = (TextView) inflate.findViewById(ResourceIds.dialogCancel);
        findViewById.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                OptionDialog.this.dismiss();
                if (OptionDialog.this.confirmListener != null) {
                    OptionDialog.this.confirmListener.onClick(view);
                }
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Cancel never calls the listener.
                OptionDialog.this.dismiss();
            }
        });
        return inflate;
    }
}
