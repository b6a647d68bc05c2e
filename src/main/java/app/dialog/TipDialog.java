/*
 * A confirm/cancel dialog that shows a fixed tip message in the shared confirm-message layout.
 * Confirm dismisses and then runs the optional listener with the clicked view; cancel only
 * dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import base.BaseDialog;

public class TipDialog extends BaseDialog {
    private final View.OnClickListener confirmListener;

    public TipDialog(Context context, View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        // The layout is shared with ItemCountDialog, and each of these dialogs fills dialogMessage
        // with its own text.
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogConfirmMessage, null);
        ((TextView) root.findViewById(ResourceIds.dialogMessage)).setText(this.context.getString(StringIds.tipMessage));
        root.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The dialog closes first. With a null listener, confirm only closes the dialog,
                // just like cancel.
                TipDialog.this.dismiss();
                if (TipDialog.this.confirmListener != null) {
                    TipDialog.this.confirmListener.onClick(view);
                }
            }
        });
        root.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                TipDialog.this.dismiss();
            }
        });
        return root;
    }
}
