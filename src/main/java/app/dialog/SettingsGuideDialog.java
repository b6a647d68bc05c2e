/*
 * Guides the user to the system settings. Confirm dismisses the dialog and tries to open the
 * fingerprint settings through FingerprintSettingsHelper; if that throws, it falls back to the
 * general settings screen. The context comes from the BaseActivity constructor argument and is
 * cast to AppCompatActivity for the helper and to BaseActivity for the fallback. Cancel only
 * dismisses.
 */
package app.dialog;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.gallery.base.BaseActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import app.gallery.FingerprintSettingsHelper;

import base.BaseDialog;

public class SettingsGuideDialog extends BaseDialog {
    public SettingsGuideDialog(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogSettingsGuide, null);
        View confirmButton = root.findViewById(ResourceIds.dialogConfirm);
        TextView cancelButton = root.findViewById(ResourceIds.dialogCancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SettingsGuideDialog.this.dismiss();
                try {
                    // Any exception here, including a failed cast, switches to the fallback.
                    FingerprintSettingsHelper.openFingerprintSettingsDefault((AppCompatActivity) SettingsGuideDialog.this.context);
                } catch (Exception unused) {
                    // Fall back to the system settings screen.
                    try {
                        ((BaseActivity) SettingsGuideDialog.this.context).startActivityForResult(new Intent("android.settings.SETTINGS"), 2008);
                    } catch (Exception e) {
                        // If the fallback also fails, the error is only printed and the user stays
                        // where they were.
                        e.printStackTrace();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(view -> dismiss());
        return root;
    }
}
