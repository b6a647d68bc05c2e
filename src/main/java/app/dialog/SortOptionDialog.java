/*
 * Lets the user pick one of three numbered options (1 to 3) plus an apply-to-all toggle, starting
 * from values stored in AppSettings. createContentView inflates the layout, routes every click to
 * onClick, hides the apply-all row when mode is 1, and loads the saved option and toggle.
 * updateSelection mirrors selectedOption onto the three image views. Confirming saves both values
 * back to AppSettings before calling the OptionSelectListener, and every dismissal also stamps the
 * shared click time that isRapidClick checks.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import base.BaseDialog;

import app.option.OptionSelectListener;

import app.gallery.AppSettings;

public class SortOptionDialog extends BaseDialog implements View.OnClickListener {
    private final String title;
    private final int mode;
    /**
     * 1, 2 or 3 for the chosen row; any other value, such as a stored 0, marks no row.
     */
    private int selectedOption;

    private ImageView firstImage, secondImage, thirdImage, applyAllImage;
    private OptionSelectListener callback;
    /**
     * Static, so the one-second throttle spans all instances of this dialog.
     */
    private static long lastClickTime;

    public SortOptionDialog(Context context, String title, int mode, OptionSelectListener callback) {
        super(context);
        this.title = title;
        this.mode = mode;
        this.callback = callback;
    }

    private void updateSelection() {
        // Clears all three first so at most one row ends up marked.
        firstImage.setSelected(false);
        secondImage.setSelected(false);
        thirdImage.setSelected(false);
        switch (selectedOption) {
            case 1:
                firstImage.setSelected(true);
                return;
            case 2:
                secondImage.setSelected(true);
                return;
            case 3:
                thirdImage.setSelected(true);
                return;
            default:
                return;
        }
    }

    /**
     * Returns true if called within 1000 ms of the last recorded time, without updating it;
     * otherwise it records now and returns false. Example: calls at t=0, 500 and 1200 give false,
     * true, false, because the call at 500 does not move the stamp. Math.abs also counts a clock
     * set back by under a second as rapid.
     */
    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Records the dismissal time so an isRapidClick check within a second after closing
        // returns true; the result is discarded here.
        isRapidClick();
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupA.dialog_option_select, null);
        ((TextView) view.findViewById(ResourceIds.dialog_title)).setText(title + " " + context.getString(StringIds.option_title_suffix));
        view.findViewById(ResourceIds.option_first_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.option_second_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.option_third_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.option_apply_all_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_ok).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);
        // In mode 1 the apply-all row is hidden, but its saved state is still loaded and reported
        // on confirm.
        view.findViewById(ResourceIds.option_apply_all_layout).setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        firstImage = view.findViewById(ResourceIds.option_first_image);
        secondImage = view.findViewById(ResourceIds.option_second_image);
        thirdImage = view.findViewById(ResourceIds.option_third_image);
        applyAllImage = view.findViewById(ResourceIds.option_apply_all_image);
        selectedOption = AppSettings.getInstance().getMoveCopyDefaultSelect();
        applyAllImage.setSelected(AppSettings.getInstance().isApplyToAllCheck());
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.option_first_layout) {
            selectedOption = 1;
            updateSelection();
        } else if (id == ResourceIds.option_second_layout) {
            selectedOption = 2;
            updateSelection();
        } else if (id == ResourceIds.option_third_layout) {
            selectedOption = 3;
            updateSelection();
        } else if (id == ResourceIds.option_apply_all_layout) {
            applyAllImage.setSelected(!applyAllImage.isSelected());
        } else if (id == ResourceIds.dialog_ok) {
            // Settings are saved only when a callback exists; with a null callback OK just closes
            // the dialog.
            if (callback != null) {
                AppSettings.getInstance().setApplyToAllCheck(applyAllImage.isSelected());
                AppSettings.getInstance().setMoveCopyDefaultSelect(selectedOption);
                callback.onOptionSelected(selectedOption, applyAllImage.isSelected());
            }
            dismiss();
        } else if (id == ResourceIds.dialog_cancel) {
            dismiss();
        }
    }

}
