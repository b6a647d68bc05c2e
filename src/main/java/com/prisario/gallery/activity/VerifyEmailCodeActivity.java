/*
 * Checks an emailed verification code and then moves on to SetPasswordActivity, with a lockout
 * that persists after repeated wrong entries. EmailVerifier sends the code and calls back here for
 * sending, countdown and confirm-button state. VerifyStore keeps the email, the failure count and
 * the lock time across launches. The static start and the confirm button both check the lock
 * first: the 20th wrong code sets a lock lasting 30 minutes, after which the stored counters are
 * cleared.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.VerifyCodeView;

import util.TabletUtils;
import util.ToastUtils;

import app.subtitle.SubtitleTaskManager;

import ui.theme.ThemeManager;

import callback.SendCallback;
import callback.VerifyCallback;

import web.BrowserUtils;

import verify.EmailVerifier;
import verify.VerifyStore;

public class VerifyEmailCodeActivity extends BaseActivity implements View.OnClickListener, VerifyCodeView.InputListener, SendCallback, VerifyCallback {
    private TextView hintText, resendText, countdownText, emailText;
    private VerifyCodeView codeView;
    private View confirmButton, resendButton, cooldownView;
    private EmailVerifier verifier;

    /**
     * Returns the minutes left on the lock, rounded up; e.g. a lock set 10.5 minutes ago leaves
     * 19.5 minutes, reported as 20. Once 30 minutes have passed, which also holds for a lock time
     * of 0, it clears the stored lock time and lock count and returns 0.
     */
    private static int getRemainingLockMinutes() {
        long lock = VerifyStore.getInstance().getLockTime();
        if (System.currentTimeMillis() - lock >= 30 * 60 * 1000) {
            VerifyStore.getInstance().setLockTime(0);
            VerifyStore.getInstance().setLockCount(0);
            return 0;
        }
        return (int)Math.ceil((30 * 60 * 1000 - (System.currentTimeMillis() - lock)) / 1000f / 60);
    }

    private void setSendEnabled(boolean enable) {
        // When disabled, the resend control is half transparent in a fixed color with its
        // indicator hidden; when enabled it uses the theme accent with the indicator visible.
        resendText.setAlpha(enable ? 1.0f : 0.5f);
        resendButton.setEnabled(enable);
        if (enable) {
            resendText.setTextColor(ThemeManager.getInstance().getTheme().getAccentColor());
            cooldownView.setVisibility(View.VISIBLE);
        } else {
            resendText.setTextColor(0xFF7D7E88);
            cooldownView.setVisibility(View.INVISIBLE);
        }
    }

    private void showEmail() {
        String email = VerifyStore.getInstance().getEmail();
        String result = getString(StringIds.verify_email_sent, email);
        SpannableString spanStr = new SpannableString(result);
        // If the formatted string does not contain the email verbatim, the text is shown without
        // highlighting.
        int indexStart = result.indexOf(email);
        int indexEnd = indexStart + email.length();
        if (indexStart == -1) {
            emailText.setText(result);
            return;
        }
        // Only the email's own characters get the accent color.
        spanStr.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getTheme().getAccentColor()), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailText.setText(spanStr);
    }

    /**
     * Shared by start and onClick; start reloads it from VerifyStore before each launch, so the
     * stored value replaces any in-memory count.
     */
    public static int failCount = 0;
    public static void start(final BaseActivity activity) {
        int minutes = getRemainingLockMinutes();
        failCount = VerifyStore.getInstance().getFailCount();
        // An active lock blocks the launch and only shows a toast with the remaining minutes.
        if (minutes > 0) {
            ToastUtils.showToast(activity, activity.getString(StringIds.verify_locked_minutes, String.valueOf(minutes)));
            return;
        }
        activity.startActivity(new Intent(activity, VerifyEmailCodeActivity.class));
    }


    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(ResourceIds.custom_toolbar)).init(this, StringIds.verify_email_title);
        hintText = findViewById(ResourceIds.verify_hint);
        codeView = findViewById(ResourceIds.verify_code_view);
        codeView.setListener(this);

        confirmButton = findViewById(ResourceIds.verify_confirm);
        confirmButton.setOnClickListener(this);

        resendButton = findViewById(ResourceIds.verify_resend);
        resendButton.setOnClickListener(this);
        resendText = findViewById(ResourceIds.verify_resend_text);
        cooldownView = findViewById(ResourceIds.verify_resend_indicator);
        countdownText = findViewById(ResourceIds.verify_countdown);
        emailText = findViewById(ResourceIds.verify_email);
        showEmail();
        // Confirm stays disabled until setConfirmEnabled is called with true.
        setConfirmEnabled(false);
        if (null == verifier) {
            verifier = new EmailVerifier(this, this);
        }
        // Resend is disabled before sending, and onCodeSent enables it again. The flag given to
        // sendCode is true on a fresh start and false when the activity is recreated from saved
        // state.
        setSendEnabled(false);
        verifier.sendCode(savedInstanceState == null);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupA.activity_verify_email_code;
    }

    @Override
    public void onCodeSent() {
        setSendEnabled(true);
        // The countdown text is hidden once a code has gone out; onCountdown shows it again.
        countdownText.setVisibility(View.GONE);
    }


    @Override
    public void setConfirmEnabled(boolean enable) {
        if (enable) {
            confirmButton.setAlpha(1.0f);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The verifier is released after super.finish(); the null check covers a finish that runs
        // before initViews has created it.
        if (verifier != null) {
            verifier.release();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.verify_confirm) {
            // The lock is checked again on every confirm, because it can start while this screen
            // is open.
            int minutes = getRemainingLockMinutes();
            if (minutes > 0) {
                setSendEnabled(false);
                ToastUtils.showToast(this, getString(StringIds.verify_locked_minutes, String.valueOf(minutes)));
                return;
            }
            // On a match the verifier is reset, the failure count is zeroed and saved, and
            // SetPasswordActivity replaces this screen.
            if (verifier.getCode().equals(codeView.getCode())) {
                verifier.reset();
                failCount = 0;
                VerifyStore.getInstance().setFailCount(failCount);
                SetPasswordActivity.start(this);
                finish();
                return;
            }
            failCount++;
            // The 20th wrong code sets the lock time to now and restarts the count at 0, which is
            // then saved.
            if (failCount >= 20) {
                VerifyStore.getInstance().setLockTime(System.currentTimeMillis());
                failCount = 0;
            }
            VerifyStore.getInstance().setFailCount(failCount);
            codeView.clear();
            ToastUtils.showToast(this, StringIds.verify_code_error);
        } else if (v.getId() == ResourceIds.verify_resend) {
            // Resending needs a network connection; without one, only a toast is shown.
            if (!TabletUtils.isNetworkConnected(this)) {
                ToastUtils.showToast(this, StringIds.network_unavailable);
                return;
            }
            setSendEnabled(false);
            if (verifier != null) {
                verifier.sendCode(true);
            }
        }
    }

    @Override
    public void onCountdown(long millis) {
        if (countdownText != null) {
            countdownText.setVisibility(View.VISIBLE);
            // The remaining time is rounded to whole seconds, e.g. 4600 ms shows as 5.
            countdownText.setText(getString(StringIds.countdown_seconds, Math.round(millis / 1000d)));
        }
    }

    @Override
    public void onSendError() {
        // A send failure opens the help link in a browser.
        BrowserUtils.openBrowser(this, getString(StringIds.help_link));
    }

    @Override
    public void onResult(boolean success) {
        // Refreshes SubtitleTaskManager whatever the outcome.
        SubtitleTaskManager.refresh();
    }
}
