/* Stand-in for the prompt SDK's option dialog settings. */
package prompt;

/**
 * Settings of the prompt SDK's option dialog.
 */
public class OptionDialogConfig {

    public interface OnOptionClickListener {
        void onOptionClick(int index);
    }

    private boolean cancelable;
    private OnOptionClickListener listener;

    public OptionDialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OptionDialogConfig setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public OnOptionClickListener getOnOptionClickListener() {
        return listener;
    }
}
