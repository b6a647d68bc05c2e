package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.view.lock.LockView;

import app.gallery.AppSettings;
import app.gallery.ImageOperations;
import app.model.MainThreadEventBus;
import app.model.PasswordResetEvent;
import app.security.SecurityConfig;
import lock.LockCallback;
import util.ToastUtils;

/**
 * Sets the lock of the private space: a PIN, or a pattern on a 3 x 3 grid of dots, entered twice.
 * The lock view checks the entry against the saved one, so the kind just set is the one asked
 * for: saving one kind clears the other. A pattern is saved as the numbers (1 to 9) of the dots
 * it joins, as the lock view reads it. A lock that exists is replaced only after its code is
 * entered here, or after the recovery check. Once saved, PasswordResetEvent lets an open private
 * space unlock.
 */
public class SetPasswordActivity extends BaseImageActivity implements View.OnClickListener {
    private static final String EXTRA_CHANGE = "change_password";
    private static final String EXTRA_VERIFIED = "verified";
    private static final int MIN_LENGTH = 4;

    private TextView messageView;
    private EditText pinInput;
    private ViewGroup patternContainer;
    private LockView.PatternView patternPad;
    private Button nextButton;
    private TextView pinTab;
    private TextView patternTab;
    private boolean patternMode;
    /**
     * The first entry, waiting for its confirmation; null while the first entry is made.
     */
    private String firstEntry;

    /**
     * Sets a new password after the user proved to be the owner another way (the code sent to the
     * recovery e-mail, or the answer to the security question).
     */
    public static void start(Context context) {
        start(context, false, true);
    }

    /**
     * Sets the first password (before something is hidden), or a new one once the current one
     * has been entered.
     */
    public static void open(Context context) {
        start(context, false, false);
    }

    public static void openSetPassword(Context context) {
        start(context, false, false);
    }

    public static void openChangePassword(Context context) {
        start(context, true, false);
    }

    private static void start(Context context, boolean change, boolean verified) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra(EXTRA_CHANGE, change);
        intent.putExtra(EXTRA_VERIFIED, verified);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        if (toolbar != null && getIntent().getBooleanExtra(EXTRA_CHANGE, false)) {
            toolbar.setTitle(R.string.password_change_title);
        }
        messageView = rootView.findViewById(R.id.password_message);
        pinInput = rootView.findViewById(R.id.password_input);
        patternContainer = rootView.findViewById(R.id.pattern_container);
        nextButton = rootView.findViewById(R.id.password_next);
        pinTab = rootView.findViewById(R.id.password_type_pin);
        patternTab = rootView.findViewById(R.id.password_type_pattern);
        patternPad = new LockView.PatternView(this, this::onEntry);
        patternContainer.addView(patternPad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pinTab.setOnClickListener(this);
        patternTab.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // A pattern-only lock is changed as a pattern; any other starts with the PIN.
        AppSettings settings = AppSettings.getInstance();
        boolean pattern = android.text.TextUtils.isEmpty(settings.getPassword())
                && !android.text.TextUtils.isEmpty(settings.getPattern());
        setPatternMode(pattern);
        // An existing lock is replaced only by its owner: the current code is asked first.
        if (ImageOperations.hasPasswordSet() && !getIntent().getBooleanExtra(EXTRA_VERIFIED, false)) {
            final View setLayout = rootView.findViewById(R.id.password_set_layout);
            final LockView lockView = rootView.findViewById(R.id.lock_view);
            setLayout.setVisibility(View.INVISIBLE);
            lockView.setVisibility(View.VISIBLE);
            lockView.setCallback(new LockCallback() {
                @Override
                public void onUnlocked() {
                    lockView.release();
                    lockView.setVisibility(View.GONE);
                    setLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.password_type_pin) {
            setPatternMode(false);
        } else if (id == R.id.password_type_pattern) {
            setPatternMode(true);
        } else if (id == R.id.password_next) {
            onEntry(pinInput.getText().toString());
        }
    }

    /**
     * Switches between PIN and pattern; the entry starts over.
     */
    private void setPatternMode(boolean pattern) {
        patternMode = pattern;
        pinTab.setAlpha(pattern ? 0.4f : 1f);
        patternTab.setAlpha(pattern ? 1f : 0.4f);
        pinInput.setVisibility(pattern ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(pattern ? View.GONE : View.VISIBLE);
        patternContainer.setVisibility(pattern ? View.VISIBLE : View.GONE);
        restart(pattern ? R.string.password_draw_pattern : R.string.password_enter_pin);
    }

    private void restart(int messageId) {
        firstEntry = null;
        pinInput.setText("");
        patternPad.clear();
        messageView.setText(messageId);
        nextButton.setText(R.string.password_next);
    }

    /**
     * Takes a finished PIN or pattern: the first time it is kept, the second time it must match.
     */
    private void onEntry(String code) {
        if (code.length() < MIN_LENGTH) {
            messageView.setText(R.string.password_too_short);
            pinInput.setText("");
            patternPad.clear();
            return;
        }
        if (firstEntry == null) {
            firstEntry = code;
            pinInput.setText("");
            patternPad.clear();
            messageView.setText(patternMode ? R.string.password_confirm_pattern : R.string.password_confirm_pin);
            nextButton.setText(R.string.password_done);
            return;
        }
        if (!firstEntry.equals(code)) {
            restart(patternMode ? R.string.password_draw_pattern : R.string.password_enter_pin);
            messageView.setText(R.string.password_mismatch);
            return;
        }
        save(code);
    }

    private void save(String code) {
        AppSettings settings = AppSettings.getInstance();
        if (patternMode) {
            settings.setPattern(code);
            settings.setPassword(null);
        } else {
            settings.setPassword(code);
            settings.setPattern(null);
        }
        // The lock type the security settings tick: 0 pattern, 1 password.
        SecurityConfig.getInstance().setLockType(patternMode ? 0 : 1);
        ToastUtils.show(this, R.string.password_saved);
        MainThreadEventBus.getInstance().post(new PasswordResetEvent());
        setResult(RESULT_OK);
        finish();
    }
}
