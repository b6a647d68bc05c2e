/*
 * Asks for the app's required permissions: the request button dismisses the dialog and starts the
 * system permission request, while the other button only dismisses it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.prisario.gallery.base.BaseActivity;

import app.R;

import base.BaseDialog;

/**
 * Dialog asking the user to grant the permissions the app requires.
 */
public class PermissionRequestDialog extends BaseDialog {

  public PermissionRequestDialog(Context context) {
    super(context);
  }

  @Override
  protected View createContentView() {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
    contentView.findViewById(R.id.text_request).setOnClickListener(view -> {
      dismiss();
      // Needs context to be an Activity; the result comes back to that activity with request code
      // 2000.
      ActivityCompat.requestPermissions((Activity) context, BaseActivity.getRequiredPermissions(), 2000);
    });
    contentView.findViewById(R.id.text_not_now).setOnClickListener(view -> dismiss());
    return contentView;
  }
}
