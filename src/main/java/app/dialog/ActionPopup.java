/*
 * Shows a bottom-sheet menu of wallpaper targets (home, lock screen, both, other), forwards the
 * tapped choice to a WallpaperOptionListener, and then closes itself. Below Android 7.0 only the
 * home and other entries stay visible.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.R;
import base.BaseDialog;
import action.WallpaperOptionListener;

public class ActionPopup extends BaseDialog implements View.OnClickListener {

	/**
	 * May be null. In that case taps do nothing and the sheet stays open.
	 */
	private final WallpaperOptionListener listener;

	public ActionPopup(Context context, WallpaperOptionListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected boolean isBottomSheet() {
		return true;
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_action, null);
		view.findViewById(R.id.action_home_screen).setOnClickListener(this);
		TextView lockScreenButton = view.findViewById(R.id.action_lock_screen);
		lockScreenButton.setOnClickListener(this);
		TextView bothScreensButton = view.findViewById(R.id.action_both_screens);
		bothScreensButton.setOnClickListener(this);
		// On API levels below 24 the lock-screen and both-screens entries are removed from layout
		// (GONE), but their click listeners stay attached.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			lockScreenButton.setVisibility(View.GONE);
			bothScreensButton.setVisibility(View.GONE);
		}
		view.findViewById(R.id.action_other).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		if (this.listener != null) {
			if (view.getId() == R.id.action_home_screen) {
				this.listener.onSetHomeScreen();
			} else if (view.getId() == R.id.action_lock_screen) {
				this.listener.onSetLockScreen();
			} else if (view.getId() == R.id.action_both_screens) {
				this.listener.onSetBoth();
			} else if (view.getId() == R.id.action_other) {
				this.listener.onSetOther();
			}
			// The sheet is dismissed only when a listener exists, and any exception thrown by
			// dismiss is swallowed.
			try {
                dismiss();
            } catch (Exception ignored) {}
		}
	}
}
