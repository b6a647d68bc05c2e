package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.R;

import base.BaseDialog;

/**
 * Dialog for displaying action options with primary and secondary choices.
 * <p>
 * Either choice dismisses the dialog and is reported to the listener.
 */
public class ActionDialog extends BaseDialog {

  private final OnActionListener listener;

  public interface OnActionListener {
    void onPrimaryClick();
    void onSecondaryClick();
  }

  public ActionDialog(Context context, OnActionListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  protected View createContentView() {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_dialog_action, null);
    // Both buttons dismiss the dialog first and then call the listener, which may be null.
    contentView.findViewById(R.id.text_primary).setOnClickListener(view -> {
      dismiss();
      if (listener != null) {
        listener.onPrimaryClick();
      }
    });
    contentView.findViewById(R.id.text_secondary).setOnClickListener(view -> {
      dismiss();
      if (listener != null) {
        listener.onSecondaryClick();
      }
    });
    return contentView;
  }
}
