package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseImageActivity;

import app.dialog.SecurityToggleDialog;
import app.dialog.VerifyEmailDialog;
import app.gallery.ImageOperations;
import app.security.SecurityConfig;
import prefs.ViewPreferences;
import util.ToastUtils;

/**
 * The recovery e-mail of the private space: set or changed from the security settings. From the
 * lock's "forgot password" link, start offers the recovery that is set instead (a code sent to the
 * e-mail, or the security question); the password is reset only after one of them succeeds.
 */
public class SetEmailActivity extends BaseImageActivity implements View.OnClickListener {
    private EditText emailInput;

    public static void openSetEmail(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SetEmailActivity.class));
    }

    public static void openChangeEmail(BaseActivity activity) {
        openSetEmail(activity);
    }

    /**
     * The forgotten-password path: the recovery that is set is offered; with none, the password
     * cannot be reset.
     */
    public static void start(BaseActivity activity) {
        boolean hasEmail = !TextUtils.isEmpty(SecurityConfig.getInstance().getEmail());
        boolean hasQuestion = ImageOperations.hasRecoverySet();
        if (hasEmail && hasQuestion) {
            new SecurityToggleDialog(activity).show();
        } else if (hasEmail) {
            new VerifyEmailDialog(activity).show();
        } else if (hasQuestion) {
            SetSecurityActivity.open(activity);
        } else {
            ToastUtils.show(activity, R.string.recovery_none);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_email;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        emailInput = rootView.findViewById(R.id.email_input);
        emailInput.setText(SecurityConfig.getInstance().getEmail());
        rootView.findViewById(R.id.email_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = emailInput.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtils.show(this, R.string.email_invalid);
            return;
        }
        // Saved where SecurityConfig.getEmail reads it.
        ViewPreferences.getInstance().setEmail(email);
        ToastUtils.show(this, R.string.email_saved);
        setResult(RESULT_OK);
        finish();
    }
}
