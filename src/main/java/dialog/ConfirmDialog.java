package dialog;

import android.content.Context;
import android.view.View;

import app.dialog.ConfirmDialog2;

/**
 * The title and message confirmation that the scan and search screens open. ConfirmDialog2 holds
 * the dialog itself.
 */
public class ConfirmDialog extends ConfirmDialog2 {

    public ConfirmDialog(Context context, String title, String message, View.OnClickListener l) {
        super(context, title, message, l);
    }

    public ConfirmDialog(Context context, String title, String message, boolean hideCancel, View.OnClickListener l) {
        super(context, title, message, hideCancel, l);
    }
}
