/*
 * Dialog holding a single button. A tap closes the dialog and then passes the button view to the
 * supplied click listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.R;
import base.BaseDialog;

public class ClickPopup extends BaseDialog {

	private final View.OnClickListener listener;

	public ClickPopup(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected float getWidthPercent() {
		// Width fraction handed to BaseDialog.
		return 0.7f;
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_click, null);
		// The dialog is dismissed before the listener runs, so the callback runs with the dialog
		// already closing.
		view.findViewById(R.id.dialog_button).setOnClickListener(view1 -> {
			dismiss();
			listener.onClick(view1);
		});

		return view;
	}
}
