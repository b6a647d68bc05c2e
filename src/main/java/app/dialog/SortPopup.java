/*
 * Dialog for choosing one of three sort modes from a single-choice list. The current mode is read
 * from Preferences at construction, and tapping a row only moves the mark. The positive button
 * saves the choice to Preferences, reports its localized title to the listener, and closes; the
 * negative button closes without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.R;
import base.BaseDialog;
import app.preference.Preferences;
import app.preference.SortOptions;

public class SortPopup extends BaseDialog implements View.OnClickListener {

	private ColorImageView optionFirst;
	private ColorImageView optionSecond;
	private ColorImageView optionThird;

	private final OnOptionSelectedListener listener;

	public interface OnOptionSelectedListener {
		void onOptionSelected(String option);
	}

	/**
	 * Index of the marked option, 0 to 2 for the three rows; it is also the index into
	 * SortOptions.TITLES.
	 */
	private int selected;

	public SortPopup(Context context, OnOptionSelectedListener listener) {
		super(context);
		this.listener = listener;
		selected = Preferences.getInstance().getSortMode();
	}

	/**
	 * Clears all three marks, then marks the row for selected; a value outside 0–2 leaves none
	 * marked. It needs the icon views, so it runs only after createContentView assigns them.
	 */
	private void updateSelection() {
		clearSelection();
		switch (selected) {
			case 0:
				optionFirst.setSelected(true);
				break;
			case 1:
				optionSecond.setSelected(true);
				break;
			case 2:
				optionThird.setSelected(true);
				break;
		}
	}

	private void clearSelection() {
		optionFirst.setSelected(false);
		optionSecond.setSelected(false);
		optionThird.setSelected(false);
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_sort, null);
		view.findViewById(R.id.sort_first_layout).setOnClickListener(this);
		view.findViewById(R.id.sort_second_layout).setOnClickListener(this);
		view.findViewById(R.id.sort_third_layout).setOnClickListener(this);
		view.findViewById(R.id.button_positive).setOnClickListener(this);
		view.findViewById(R.id.button_negative).setOnClickListener(this);
		optionFirst = view.findViewById(R.id.sort_first_icon);
		optionSecond = view.findViewById(R.id.sort_second_icon);
		optionThird = view.findViewById(R.id.sort_third_icon);
		updateSelection();

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sort_first_layout) {
			selected = 0;
			updateSelection();
		} else if (id == R.id.sort_second_layout) {
			selected = 1;
			updateSelection();
		} else if (id == R.id.sort_third_layout) {
			selected = 2;
			updateSelection();
		} else if (id == R.id.button_positive) {
			Preferences.getInstance().setSortMode(selected);
			// The mode is saved even when no listener is set.
			if (listener != null) {
				listener.onOptionSelected(context.getString(SortOptions.TITLES[selected]));
			}
			dismiss();
		} else if (id == R.id.button_negative) {
			dismiss();
		}
	}
}
