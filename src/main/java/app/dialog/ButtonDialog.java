package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.R;

import base.BaseDialog;

/**
 * Dialog with a request button and a dismiss button.
 * <p>
 * A click on the request button dismisses the dialog and is forwarded to the given listener.
 */
public class ButtonDialog extends BaseDialog {

  private final View.OnClickListener clickListener;

  public ButtonDialog(Context context, View.OnClickListener clickListener) {
    super(context);
    this.clickListener = clickListener;
  }

  @Override
  protected View createContentView() {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_flash, null);
    // The dialog is dismissed before the listener runs. The view passed on is the request button.
    contentView.findViewById(R.id.text_request).setOnClickListener(view -> {
      dismiss();
      if (clickListener != null) {
        clickListener.onClick(view);
      }
    });
    contentView.findViewById(R.id.text_not_now).setOnClickListener(view -> dismiss());
    return contentView;
  }
}
