/*
 * Lets the user choose a sort type from three rows, loading the current code from AppSettings in
 * the constructor and saving it on OK. createContentView wires the rows and buttons to onClick and
 * calls refreshSelection, which marks one image according to the code. OK stores the code, posts
 * an EmptyHolderThird event on the main-thread bus and dismisses, while cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.model.EmptyHolderThird;
import app.model.MainThreadEventBus;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import base.BaseDialog;

import ui.theme.ThemeManager;

import app.gallery.AppSettings;

public class ThemeSortDialog extends BaseDialog implements View.OnClickListener {
    private ImageView firstView, secondView, thirdView;

    private int selectedOption;

    public ThemeSortDialog(Context context) {
        super(context);
        // Read once per dialog, so a reopened dialog shows the last saved code and unsaved picks
        // are dropped on cancel.
        this.selectedOption = AppSettings.getInstance().getAddressSortType();
    }

    private void refreshSelection() {
        firstView.setSelected(false);
        secondView.setSelected(false);
        thirdView.setSelected(false);
        // Codes map to rows: 2 to the second, 7 to the third, and anything else, including 0 and
        // 1, to the first. Example: a stored 5 shows the first row marked.
        switch (selectedOption) {
            case 2:
                secondView.setSelected(true);
                break;
            case 7:
                thirdView.setSelected(true);
                break;
            default:
                firstView.setSelected(true);
                break;
        }


    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return DialogHelper.createThemeBackground(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupA.dialog_sort_type, null);
        view.findViewById(ResourceIds.sort_first_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.sort_second_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.sort_third_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_ok).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);
        firstView = view.findViewById(ResourceIds.sort_first_image);
        secondView = view.findViewById(ResourceIds.sort_second_image);
        thirdView = view.findViewById(ResourceIds.sort_third_image);
        refreshSelection();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.sort_default_layout) {
            selectedOption = 0;
            refreshSelection();
        } else if (id == ResourceIds.sort_first_layout) {
            // Codes 0 and 1 both mark the first row but are saved as distinct values.
            selectedOption = 1;
            refreshSelection();
        } else if (id == ResourceIds.sort_second_layout) {
            selectedOption = 2;
            refreshSelection();
        } else if (id == ResourceIds.sort_third_layout) {
            // The third row stores code 7, not 3, matching the case in refreshSelection.
            selectedOption = 7;
            refreshSelection();
        } else if (id == ResourceIds.dialog_ok) {
            AppSettings.getInstance().setAddressSortType(selectedOption);
            // Posted after saving, so listeners that read AppSettings see the new code.
            MainThreadEventBus.getInstance().post(EmptyHolderThird.create());
            dismiss();
        } else if (id == ResourceIds.dialog_cancel) {
            dismiss();
        }
    }

}
