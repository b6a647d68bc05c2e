/*
 * A confirm/cancel dialog whose text comes from its layout. Confirm dismisses and then runs the
 * optional listener; cancel only dismisses. The listener receives the confirm button's view, and a
 * null listener is allowed, which makes confirm a plain dismiss.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import base.BaseDialog;

public class ConfirmDialog3 extends BaseDialog {
    private final View.OnClickListener confirmListener;

    public ConfirmDialog3(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.confirmListener = onClickListener;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogConfirmSimple, null);
        inflate.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so any work the listener
                // starts happens with this dialog already closing.
                ConfirmDialog3.this.dismiss();
                if (ConfirmDialog3.this.confirmListener != null) {
                    ConfirmDialog3.this.confirmListener.onClick(view);
                }
            }
        });
        inflate.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ConfirmDialog3.this.dismiss();
            }
        });
        return inflate;
    }
}
