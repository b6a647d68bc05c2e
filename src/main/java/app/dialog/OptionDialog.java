/*
 * A two-button option dialog. Confirm dismisses and then forwards the click to the optional
 * listener; cancel only dismisses. The layout must contain views with the confirm and cancel ids,
 * and the cancel view must be a TextView for the typed lookup to hold.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import base.BaseDialog;

public class OptionDialog extends BaseDialog {
    private final View.OnClickListener confirmListener;

    public OptionDialog(Context context, View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogOption, null);
        View confirmButton = root.findViewById(ResourceIds.dialogConfirm);
        TextView cancelButton = root.findViewById(ResourceIds.dialogCancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Dismiss comes first. When no listener was given, confirm closes the dialog just
                // like cancel.
                OptionDialog.this.dismiss();
                if (OptionDialog.this.confirmListener != null) {
                    OptionDialog.this.confirmListener.onClick(view);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                OptionDialog.this.dismiss();
            }
        });
        return root;
    }
}
