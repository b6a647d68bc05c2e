/*
 * Two-button dialog. The negative button closes it and opens SettingActivity; the positive button
 * only closes it.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.activity.SettingActivity;

import app.R;
import base.BaseDialog;

public class SettingPopup extends BaseDialog {

	/**
	 * Protected, so only classes in this package or subclasses can create it.
	 */
	protected SettingPopup(Context context) {
		super(context);
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_setting, null);
		view.findViewById(R.id.button_negative).setOnClickListener(v -> {
			dismiss();
			SettingActivity.start(context);
		});
		view.findViewById(R.id.button_positive).setOnClickListener(v -> dismiss());

		return view;
	}
}
