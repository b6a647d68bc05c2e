package com.prisario.gallery.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import app.resources.StringIds;

/**
 * Device administrator of the uninstall protection (SecuritySettingActivity): while it is active
 * the app can't be uninstalled until the user turns the protection off in the app.
 */
public class UninstallProtectionReceiver extends DeviceAdminReceiver {

    /** Shown by the system when the user turns the administrator off from the system settings. */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return context.getString(StringIds.statusNegativeMessage);
    }
}
