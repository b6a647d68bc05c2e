/*
 * Dialog for picking one of four slide modes, each shown as an option with a check mark.
 * selectedIndex starts at the mode saved in AppSettings, and each tap changes it and repaints the
 * marks. OK saves the index, passes the matching display name from SlideOptions.MODE_NAMES to the
 * listener and closes. Cancel closes without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import app.gallery.AppSettings;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import slide.SlideOptions;

public class StyleDialog extends BaseDialog implements OnClickListener {
    public interface StyleSelectedListener {
        void onSelected(String styleName);
    }

    private final StyleSelectedListener listener;
    /**
     * Index 0-3 into SlideOptions.MODE_NAMES; it is read from AppSettings in the constructor so
     * that createContentView can mark it.
     */
    private int selectedIndex;

    private ColorImageView colorOption0;

    private ColorImageView colorOption1;

    private ColorImageView colorOption2;

    private ColorImageView colorOption3;

    public StyleDialog(Context context, StyleSelectedListener styleSelectedListener) {
        super(context);
        listener = styleSelectedListener;
        selectedIndex = AppSettings.getInstance().getSlideMode();
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(LayoutIds.dialog_slide_mode, null);
        inflate.findViewById(ResourceIds.slide_mode_item_0).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_mode_item_1).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_mode_item_2).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_mode_item_3).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_ok).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);
        colorOption0 = inflate.findViewById(ResourceIds.slide_mode_check_0);
        colorOption1 = inflate.findViewById(ResourceIds.slide_mode_check_1);
        colorOption2 = inflate.findViewById(ResourceIds.slide_mode_check_2);
        colorOption3 = inflate.findViewById(ResourceIds.slide_mode_check_3);
        applySelection();
        return inflate;
    }

    /**
     * A saved index outside 0-3 leaves every option unmarked, since no case matches after
     * clearSelection.
     */
    private void applySelection() {
        clearSelection();
        switch (selectedIndex) {
            case 0:
                colorOption0.setSelected(true);
                break;
            case 1:
                colorOption1.setSelected(true);
                break;
            case 2:
                colorOption2.setSelected(true);
                break;
            case 3:
                colorOption3.setSelected(true);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Item view k sets index k; the check mark repaints at once, but nothing is saved until
        // OK.
        if (viewId == ResourceIds.slide_mode_item_0) {
            selectedIndex = 0;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.slide_mode_item_1) {
            selectedIndex = 1;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.slide_mode_item_2) {
            selectedIndex = 2;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.slide_mode_item_3) {
            selectedIndex = 3;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.dialog_ok) {
            // Saves first, then resolves the string resource for the same index; for example,
            // index 2 sends the text of MODE_NAMES[2].
            AppSettings.getInstance().setSlideMode(selectedIndex);
            if (listener != null) {
                listener.onSelected(context.getString(SlideOptions.MODE_NAMES[selectedIndex]));
            }
            dismiss();
        } else if (viewId == ResourceIds.dialog_cancel) {
            dismiss();
        }
    }

    /**
     * Clears all four marks so that applySelection can set exactly one.
     */
    private void clearSelection() {
        colorOption0.setSelected(false);
        colorOption1.setSelected(false);
        colorOption2.setSelected(false);
        colorOption3.setSelected(false);
    }
}
