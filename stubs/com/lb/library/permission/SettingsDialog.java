/* Stand-in for the com.lb.library utility library: the permission SettingsDialog, shown when a
 * permission was denied for good; it sends the user to the app's system settings page. */
package com.lb.library.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Dialog whose positive button opens the app's details page in the system settings, started for
 * the request code so the caller can check the permission again on return.
 */
public class SettingsDialog {
    private final Activity activity;
    private final Object rationale;
    private final int requestCode;
    private AlertDialog dialog;

    private SettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.rationale = builder.rationale;
        this.requestCode = builder.requestCode;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("Settings", (d, which) -> openSettings());
        // The rationale given by the caller is the body: a view, or else a text.
        if (rationale instanceof View) {
            View view = (View) rationale;
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            builder.setView(view);
        } else if (rationale instanceof CharSequence) {
            builder.setMessage((CharSequence) rationale);
        } else {
            builder.setMessage("This feature needs a permission that was denied. "
                    + "Allow it in the app's settings.");
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Object rationale;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The explanation shown in the dialog: a View or a CharSequence; anything else keeps the
         * default text.
         */
        public Builder setRationale(Object rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
