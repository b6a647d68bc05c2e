/* Stand-in for the consent SDK's licence dialog: the user accepts or declines the terms; nothing is sent anywhere. */
package license;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseDialog;

/**
 * Asks the user to accept the terms of use and the privacy policy. The answer goes to the
 * listener only; it is not stored or sent.
 */
public class LicenseDialog extends BaseDialog {

    public interface Listener {
        void onLicenseResult(boolean accepted);
    }

    private final Listener listener;

    public LicenseDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        setCancelOnBack(false);
        setCancelOnTouchOutside(false);
    }

    @Override
    protected View createContentView() {
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText("Please read and accept the terms of use and the privacy policy to go on.");
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button decline = new Button(context);
        decline.setText(android.R.string.cancel);
        decline.setOnClickListener(v -> answer(false));
        Button accept = new Button(context);
        accept.setText(android.R.string.ok);
        accept.setOnClickListener(v -> answer(true));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(decline, params);
        buttons.addView(accept, new LinearLayout.LayoutParams(params));
        layout.addView(buttons);
        return layout;
    }

    private void answer(boolean accepted) {
        dismiss();
        if (listener != null) {
            listener.onLicenseResult(accepted);
        }
    }
}
