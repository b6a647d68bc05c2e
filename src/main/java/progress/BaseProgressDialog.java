package progress;

import android.content.Context;

import base.BaseDialog;

/**
 * A dialog that follows the progress of a long job; the job reports through setProgress and
 * closes it with dismiss.
 */
public abstract class BaseProgressDialog extends BaseDialog {

    public BaseProgressDialog(Context context) {
        super(context);
        setCancelOnBack(false);
        setCancelOnTouchOutside(false);
    }

    /**
     * current of max steps are done.
     */
    public abstract void setProgress(int current, int max);
}
