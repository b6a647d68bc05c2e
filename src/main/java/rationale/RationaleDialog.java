package rationale;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * The explanation shown before a permission is asked for again.
 */
public final class RationaleDialog {

    private RationaleDialog() {
    }

    /**
     * Builds the explanation dialog; the positive button goes on to the request, the negative
     * one gives up.
     */
    public interface Builder {

        Dialog createDialog(Activity activity, DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel);
    }
}
