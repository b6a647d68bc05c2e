/*
 * Settings screen for the app lock. It lets the user pick pattern or password lock, toggle
 * fingerprint unlock, choose one of three lock timing options, set recovery security, change the
 * password or email, and toggle uninstall protection through device admin. Clicks write through
 * SecurityConfig or AppSettings, and refreshStatus then re-reads the configuration and redraws the
 * check marks. It also runs at startup, on a RESULT_OK activity result and on security-set or
 * password-reset bus events.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.gallery.AppConfig;
import app.album.ViewModeConfig;
import app.dialog.SettingsGuideDialog;
import app.dialog.StatusTipDialog;
import app.fingerprint.FingerprintHelper;
import app.gallery.AppSettings;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.model.CancelLockEvent;
import app.model.LockPrivateEvent;
import app.model.PasswordResetEvent;
import app.model.SecuritySetFinishEvent;
import app.model.UnlockPrivateEvent;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.security.SecurityConfig;

import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;

import bus.Subscribe;

public class SecuritySettingActivity extends BasePrivacyActivity implements View.OnClickListener {

    /**
     * pinModeView is bound to password_check and passwordModeView to pattern_check. refreshStatus
     * selects pinModeView for lock type 1 and passwordModeView otherwise.
     */
    private ColorImageView pinModeView;
    private ColorImageView passwordModeView;
    private ColorImageView fingerprintSwitch;
    private ColorImageView lockOption1View;
    private ColorImageView lockOption2View;
    private ColorImageView lockOption3View;
    private ColorImageView adminSwitch;
    private TextView securityStatusText;
    private TextView emailStatusText;

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    /**
     * Creates the policy manager and the admin component on first use. refreshStatus calls this at
     * the end of initViews, so both are set before the uninstall-protection dialog uses them.
     */
    private boolean isDeviceAdminActive() {
        if (devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        if (adminComponent == null) {
            adminComponent = new ComponentName(this, UninstallProtectionReceiver.class);
        }
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * The status text shows only whether an email is stored, not the email itself.
     */
    private void updateEmailText() {
        if (TextUtils.isEmpty(SecurityConfig.getInstance().getEmail())) {
            emailStatusText.setText(StringIds.email_not_set);
        } else {
            emailStatusText.setText(StringIds.email_set);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_security_setting;
    }

    /**
     * With no toolbar, the layout's own back button is wired to onBackPressed in initViews.
     */
    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected void initViews(final View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        findViewById(ResourceIds.extra_section).setVisibility(AppConfig.showExtraSection ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds.back_button).setOnClickListener(v -> onBackPressed());
        findViewById(ResourceIds.pattern_layout).setOnClickListener(this);
        passwordModeView = findViewById(ResourceIds.pattern_check);
        findViewById(ResourceIds.password_layout).setOnClickListener(this);
        pinModeView = findViewById(ResourceIds.password_check);
        fingerprintSwitch = findViewById(ResourceIds.fingerprint_check);
        findViewById(ResourceIds.fingerprint_item).setOnClickListener(this);

        // Shows the state FingerprintHelper reports. The fingerprint row and its title are hidden
        // when the device has no fingerprint hardware.
        fingerprintSwitch.setSelected(FingerprintHelper.isUnlockEnabled(this));
        if (!FingerprintHelper.isHardwareAvailable(this)) {
            findViewById(ResourceIds.fingerprint_title).setVisibility(View.GONE);
            findViewById(ResourceIds.fingerprint_item).setVisibility(View.GONE);
        }

        findViewById(ResourceIds.lock_option1_item).setOnClickListener(this);
        lockOption1View = findViewById(ResourceIds.lock_option1_check);
        findViewById(ResourceIds.lock_option2_item).setOnClickListener(this);
        lockOption2View = findViewById(ResourceIds.lock_option2_check);
        findViewById(ResourceIds.lock_option3_item).setOnClickListener(this);
        lockOption3View = findViewById(ResourceIds.lock_option3_check);
        findViewById(ResourceIds.security_item).setOnClickListener(this);
        securityStatusText = findViewById(ResourceIds.security_status);
        findViewById(ResourceIds.change_password_item).setOnClickListener(this);
        findViewById(ResourceIds.email_item).setOnClickListener(this);
        emailStatusText = findViewById(ResourceIds.email_status);
        adminSwitch = findViewById(ResourceIds.uninstall_protection_check);
        findViewById(ResourceIds.uninstall_protection_item).setOnClickListener(this);
        // Both status calls come last, after every view they touch has been looked up.
        refreshStatus();
        updateEmailText();
    }

    private void refreshStatus() {
        // Exactly one of the two lock type marks is on: type 1 selects pinModeView, and any other
        // value selects passwordModeView.
        if (ViewModeConfig.getInstance().getLockType() == 1) {
            pinModeView.setSelected(true);
            passwordModeView.setSelected(false);
        } else {
            pinModeView.setSelected(false);
            passwordModeView.setSelected(true);
        }

        // One of the three timing marks is always on, and anything that is neither mode one nor
        // mode two falls to option 3.
        if (ViewModeConfig.getInstance().isModeOne()) {
            lockOption1View.setSelected(true);
            lockOption2View.setSelected(false);
            lockOption3View.setSelected(false);
        } else if (ViewModeConfig.getInstance().isModeTwo()) {
            lockOption1View.setSelected(false);
            lockOption2View.setSelected(true);
            lockOption3View.setSelected(false);
        } else {
            lockOption1View.setSelected(false);
            lockOption2View.setSelected(false);
            lockOption3View.setSelected(true);
        }
        if (ImageOperations.hasRecoverySet()) {
            securityStatusText.setText(StringIds.security_set);
        } else {
            securityStatusText.setText(StringIds.security_not_set);
        }
        adminSwitch.setSelected(isDeviceAdminActive());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the email status is current whenever the screen returns to
        // the foreground.
        updateEmailText();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped entirely while PrivacyState says to ignore them.
        if (PrivacyState.shouldIgnoreClick())
            return;
        int id = v.getId();
        if (id == ResourceIds.pattern_layout) {
            // Switching to pattern lock (type 0) only happens when a pattern is stored, and
            // otherwise the set-password screen opens.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getPattern())) {
                SecurityConfig.getInstance().setLockType(0);
                refreshStatus();
            } else {
                SetPasswordActivity.openSetPassword(this);
            }
        } else if (id == ResourceIds.password_layout) {
            // Same rule for password lock, which sets lock type 1 only when a password is stored.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getPassword())) {
                SecurityConfig.getInstance().setLockType(1);
                refreshStatus();
            } else {
                SetPasswordActivity.openSetPassword(this);
            }
        } else if (id == ResourceIds.fingerprint_item) {
            // Without enrolled fingerprints a guide dialog opens and nothing changes.
            if (!FingerprintHelper.hasEnrolledFingerprints(this)) {
                new SettingsGuideDialog(this).show();
                return;
            }
            // Requests the opposite of the shown state, then shows what FingerprintHelper reports
            // as enabled, which can differ from the request.
            AppSettings.getInstance().setEnableFingerprint(!fingerprintSwitch.isSelected());
            fingerprintSwitch.setSelected(FingerprintHelper.isUnlockEnabled(this));
        } else if (id == ResourceIds.lock_option1_item) {
            // The timing value is stored, and refreshStatus reads the mode back rather than
            // marking the clicked row directly.
            SecurityConfig.getInstance().setLockTime(1);
            refreshStatus();
        } else if (id == ResourceIds.lock_option2_item) {
            SecurityConfig.getInstance().setLockTime(2);
            refreshStatus();
        } else if (id == ResourceIds.lock_option3_item) {
            SecurityConfig.getInstance().setLockTime(3);
            refreshStatus();
        } else if (id == ResourceIds.security_item) {
            // Opens the change flow when recovery security is set and the set flow otherwise.
            if (ImageOperations.hasRecoverySet()) {
                SetSecurityActivity.openChangeSecurity(this);
            } else {
                SetSecurityActivity.openSetSecurity(this);
            }
        } else if (id == ResourceIds.change_password_item) {
            SetPasswordActivity.openChangePassword(this);
        } else if (id == ResourceIds.email_item) {
            if (TextUtils.isEmpty(SecurityConfig.getInstance().getEmail())) {
                SetEmailActivity.openSetEmail(this);
            } else {
                SetEmailActivity.openChangeEmail(this);
            }
        } else if (id == ResourceIds.uninstall_protection_item) {
            // isSelected is the requested new state, the opposite of the current mark, and the
            // dialog is told which direction is asked.
            boolean isSelected = !adminSwitch.isSelected();
            new StatusTipDialog(this, isSelected, dialogView -> {
                try {
                    // Turning on, or turning off while admin is already inactive, opens the system
                    // add-device-admin screen with request code 2011. A RESULT_OK from it leads to
                    // refreshStatus in onActivityResult.
                    if (isSelected || !isDeviceAdminActive()) {
                        Intent deviceAdminIntent = new Intent();
                        deviceAdminIntent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        deviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        startActivityForResult(deviceAdminIntent, 2011);
                    } else {
                        // After removal the status is re-read on the switch after a 500 ms delay
                        // instead of at once. An exception in either path is caught and ignored.
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                        adminSwitch.postDelayed(this::refreshStatus, 500);
                    }
                } catch (Exception e) {
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2008, fingerprint unlock is turned on if fingerprints are now enrolled,
        // whatever the result code.
        if (requestCode == 2008) {
            if (FingerprintHelper.hasEnrolledFingerprints(this)) {
                AppSettings.getInstance().setEnableFingerprint(true);
                fingerprintSwitch.setSelected(true);
            }
        }
        // Any request that ends with RESULT_OK, including 2011, redraws all status marks.
        if (resultCode == Activity.RESULT_OK) {
            refreshStatus();
        }
    }

    @Subscribe
    public void onUnLockPrivate(UnlockPrivateEvent event) {
        // Unlocking the private area hides the privacy overlay.
        hidePrivacyView();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // A lock event hands over to lockIfNeeded.
        lockIfNeeded();
    }

    @Subscribe
    public void onSecuritySetFinish(SecuritySetFinishEvent event) {
        refreshStatus();
    }

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent e) {
        refreshStatus();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent e) {
        // A cancelled lock closes this screen.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_security_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }
}
