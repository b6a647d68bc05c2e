/*
 * Two-option yes/no dialog whose labels depend on type and whose starting choice comes from
 * ToggleListener.isChecked. Tapping an option only moves the mark. The positive button calls
 * onChanged with the new value only when it differs from the listener's current state, and both
 * buttons close the dialog.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import base.BaseDialog;

import ui.theme.ThemeManager;

public class TogglePopup extends BaseDialog implements View.OnClickListener {

	/**
	 * Chooses the label set: 1 uses the alternate first label, 2 the alternate second label, and
	 * any other value the two default labels.
	 */
	private final int type;
    /**
     * The pending choice shown in the dialog; it is committed only through the positive button.
     */
    private boolean enabled;
	private ImageView yesIcon;
	private ImageView noIcon;
	private final ToggleListener listener;

	public interface ToggleListener {
		boolean isChecked();
		void onChanged(boolean enabled);
	}

	public TogglePopup(Context context, int type, ToggleListener listener) {
		super(context);
		this.type = type;
		this.listener = listener;
	}

	private void updateIcons() {
		yesIcon.setSelected(enabled);
		noIcon.setSelected(!enabled);
	}

	@Override
	protected boolean hasCustomBackground() {
		return true;
	}

	@Override
	protected Drawable createBackground() {
		// Background built by DialogHelper from the current theme's lightness, paired with
		// hasCustomBackground returning true.
		return DialogHelper.getButtonBackground(ThemeManager
				.getInstance().getCurrentTheme().isLight());
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_toggle, null);
		view.findViewById(R.id.toggle_first_layout).setOnClickListener(this);
		view.findViewById(R.id.toggle_second_layout).setOnClickListener(this);
		view.findViewById(R.id.button_positive).setOnClickListener(this);
		view.findViewById(R.id.button_negative).setOnClickListener(this);
		yesIcon = view.findViewById(R.id.toggle_first_icon);
		noIcon = view.findViewById(R.id.toggle_second_icon);
		TextView yes = view.findViewById(R.id.toggle_first_text);
		TextView no = view.findViewById(R.id.toggle_second_text);
		if (type == 1) {
			yes.setText(context.getString(R.string.toggle_first_label_alt));
			no.setText(context.getString(R.string.toggle_second_label));
		} else if (type == 2) {
			yes.setText(context.getString(R.string.toggle_first_label));
			no.setText(context.getString(R.string.toggle_second_label_alt));
		} else {
			yes.setText(context.getString(R.string.toggle_first_label));
			no.setText(context.getString(R.string.toggle_second_label));
		}
		// Read when the view is built, so the listener must be non-null.
		enabled = listener.isChecked();
		updateIcons();

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.toggle_first_layout) {
			enabled = true;
			updateIcons();
		} else if (id == R.id.toggle_second_layout) {
			enabled = false;
			updateIcons();
		} else if (id == R.id.button_positive) {
			// Compared with the listener's live state, so confirming an unchanged choice fires no
			// callback. For example, checked true with enabled true does nothing.
			if (enabled != listener.isChecked()) {
				listener.onChanged(enabled);
			}
			dismiss();
		} else if (id == R.id.button_negative) {
			dismiss();
		}
	}
}
