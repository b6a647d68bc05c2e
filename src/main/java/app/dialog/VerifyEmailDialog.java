/*
 * Asks the user to verify the stored email address, showing it inside a message and coloring it
 * with the current theme color. Confirm dismisses the dialog, then opens the code-verification
 * activity if a network is available and shows a toast otherwise; cancel only dismisses. On that
 * path the context is cast to BaseActivity, so the dialog must be built from one.
 */
package app.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.activity.VerifyEmailCodeActivity;
import com.prisario.gallery.base.BaseActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import util.TabletUtils;
import util.ToastUtils;

import ui.theme.ThemeManager;

import base.BaseDialog;

import app.security.SecurityConfig;

public class VerifyEmailDialog extends BaseDialog {
    public VerifyEmailDialog(Context context) {
        super(context);
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogVerifyEmail, null);
        TextView messageView = root.findViewById(ResourceIds.verifyEmailText);
        String address = SecurityConfig.getInstance().getEmail();
        String message = this.context.getString(StringIds.verifyEmailMessage, address);
        SpannableString spannableString = new SpannableString(message);
        // Only the first occurrence is colored. Example: if the address has 10 characters and
        // starts at index 15 of the message, the span covers 15 to 25.
        int start = message.indexOf(address);
        int end = address.length() + start;
        // When the formatted message does not contain the address, plain text is shown without a
        // span.
        if (start != -1) {
            spannableString.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(spannableString);
        } else {
            messageView.setText(message);
        }
        root.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                VerifyEmailDialog.this.dismiss();
                // The network is checked after dismissing, so the dialog closes in both cases.
                if (!TabletUtils.isNetworkAvailable(VerifyEmailDialog.this.context)) {
                    ToastUtils.showToastRes(VerifyEmailDialog.this.context, StringIds.networkUnavailable);
                } else {
                    VerifyEmailCodeActivity.start((BaseActivity) VerifyEmailDialog.this.context);
                }
            }
        });
        root.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                VerifyEmailDialog.this.dismiss();
            }
        });
        return root;
    }
}
