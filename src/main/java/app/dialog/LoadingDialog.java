/*
 * Shows a transparent, undimmed, wrap-content loading indicator that neither the back key nor an
 * outside touch can cancel. Its animated drawable is created in onCreate, started on show and
 * stopped on dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.drawable.LoadingAnimationDrawable;

import app.R;

public class LoadingDialog extends Dialog {

  private LoadingAnimationDrawable loadingDrawable;

  /**
   * Protected, so instances come only from subclasses or this package.
   */
  protected LoadingDialog(Context context) {
    super(context, R.style.BaseDialog);
  }

  @Override public void dismiss() {
    super.dismiss();
    if (loadingDrawable != null) {
      loadingDrawable.stop();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    if (window != null) {
      window.setBackgroundDrawableResource(android.R.color.transparent);
      window.setDimAmount(0.0f);
      window.getDecorView().setBackgroundResource(android.R.color.transparent);
      window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
    setContentView(contentView);
    View loadingImage = contentView.findViewById(R.id.loading_image);
    if (loadingImage != null) {
      this.loadingDrawable = new LoadingAnimationDrawable();
      loadingImage.setBackground(this.loadingDrawable);
    }
  }

  @Override public void show() {
    // On the first show, super.show() runs onCreate, so the drawable already exists here. It stays
    // null if the layout has no loading image view.
    super.show();
    if (loadingDrawable != null) {
      loadingDrawable.start();
    }
  }
}
