package app.dialog;

import android.content.Context;
import android.text.SpannableString;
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

/**
 * Shows the stored email address highlighted. Confirm opens code verification only when the
 * network is available.
 */
public class VerifyEmailDialog extends BaseDialog {
    public VerifyEmailDialog(Context context) {
        super(context);
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogVerifyEmail, null);
        TextView textView = (TextView) inflate.findViewById(ResourceIds.verifyEmailText);
        // The address must not be null, since its length is taken below.
        String address = SecurityConfig.getInstance().getEmail();
        String string = this.context.getString(StringIds.verifyEmailMessage, address);
        SpannableString spannableString = new SpannableString(string);
        // Only the first occurrence is colored. If the formatted string does not contain the
        // address, plain text is shown.
        int indexOf = string.indexOf(address);
        int length = address.length() + indexOf;
        if (indexOf != -1) {
            // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text added at the span edges is not colored.
            spannableString.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor()), indexOf, length, 33);
            textView.setText(spannableString);
        } else {
            textView.setText(string);
        }
        inflate.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                VerifyEmailDialog.this.dismiss();
                // The dialog closes either way. Without a network the user sees only a toast.
                if (!TabletUtils.isNetworkAvailable(VerifyEmailDialog.this.context)) {
                    ToastUtils.showToastRes(VerifyEmailDialog.this.context, StringIds.networkUnavailable);
                } else {
                    VerifyEmailCodeActivity.start((BaseActivity) VerifyEmailDialog.this.context);
                }
            }
        });
        inflate.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                VerifyEmailDialog.this.dismiss();
            }
        });
        return inflate;
    }
}
