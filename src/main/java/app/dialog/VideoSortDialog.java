/*
 * Lets the user choose a sort key and direction for the private folder list and saves them to
 * AppSettings on confirm. createContentView loads the stored key and direction each time the
 * content is built, caches the icons and calls updateSelection. Row clicks only change sortType or
 * sortDesc and redraw. Confirm writes only the values that differ and posts EmptyHolderFirst on
 * MainThreadEventBus when anything changed; cancel just dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.gallery.AppSettings;
import app.model.EmptyHolderFirst;
import app.model.MainThreadEventBus;
import resources.LayoutIds;
import app.resources.ResourceIds;

import base.BaseDialog;

import ui.theme.ThemeManager;

public class VideoSortDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Key code 1 to 4, matching the size, date, extra and name rows. It is loaded in
     * createContentView, not in the constructor.
     */
    private int sortType;
    private boolean sortDesc;

    private ImageView sortIconThree, sortIconOne, sortIconTwo;
    private ImageView sortIconFour, ascendingIcon, descendingIcon;
    private View ascendingRow, descendingRow;

    public VideoSortDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean isDimmed() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return DialogHelper.getButtonBackground(ThemeManager.getInstance().getCurrentTheme().getDialogColor());
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_video_sort, null);
        // Each time the content is built it starts again from the saved values, so picks that were
        // never confirmed are dropped.
        sortType =AppSettings.getInstance().getPrivateFolderSortType();
        sortDesc = AppSettings.getInstance().isPrivacyFolderSortReverse();

        contentView.findViewById(ResourceIds.sort_extra).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_size).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_date).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_name).setOnClickListener(this);

        ascendingRow = contentView.findViewById(ResourceIds.sort_ascending);
        ascendingRow.setOnClickListener(this);
        descendingRow = contentView.findViewById(ResourceIds.sort_descending);
        descendingRow.setOnClickListener(this);

        contentView.findViewById(ResourceIds.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);

        sortIconThree = contentView.findViewById(ResourceIds.sort_extra_icon);
        sortIconOne = contentView.findViewById(ResourceIds.sort_size_icon);
        sortIconTwo = contentView.findViewById(ResourceIds.sort_date_icon);
        sortIconFour = contentView.findViewById(ResourceIds.sort_name_icon);
        ascendingIcon = contentView.findViewById(ResourceIds.sort_ascending_icon);
        descendingIcon = contentView.findViewById(ResourceIds.sort_descending_icon);
        updateSelection();
        return contentView;
    }

    /**
     * Clears the four key icons and selects one by code; a code outside 1 to 4 leaves none
     * selected. Example: code 2 selects the date icon and leaves both direction rows enabled.
     */
    private void updateSelection() {
        sortIconThree.setSelected(false);
        sortIconOne.setSelected(false);
        sortIconTwo.setSelected(false);
        sortIconFour.setSelected(false);
        ascendingIcon.setSelected(!sortDesc);
        descendingIcon.setSelected(sortDesc);
        switch (sortType) {
            case 1: sortIconOne.setSelected(true); break;
            case 2: sortIconTwo.setSelected(true); break;
            case 3: sortIconThree.setSelected(true); break;
            case 4: sortIconFour.setSelected(true); break;
        }
        // Key 4 (name row) disables both direction rows and dims them to 30% opacity; sortDesc
        // keeps its value.
        boolean enabled = sortType != 4;
        ascendingRow.setEnabled(enabled);
        ascendingRow.setAlpha(enabled ? 1f : 0.3f);
        descendingRow.setEnabled(enabled);
        descendingRow.setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.sort_extra) {
            sortType = 3;
            updateSelection();
        } else if (id == ResourceIds.sort_size) {
            sortType = 1;
            updateSelection();
        } else if (id == ResourceIds.sort_date) {
            sortType = 2;
            updateSelection();
        } else if (id == ResourceIds.sort_name) {
            sortType = 4;
            updateSelection();
        } else if (id == ResourceIds.sort_ascending) {
            sortDesc = false;
            updateSelection();
        } else if (id == ResourceIds.sort_descending) {
            sortDesc = true;
            updateSelection();
        } else {
            if (id == ResourceIds.dialog_confirm) {
                // The key is saved through its setter, but the direction is saved by a toggle,
                // which gives the chosen value because it runs only when the stored value differs
                // from sortDesc. Example: stored ascending and chosen descending, so one toggle
                // stores descending and isOrderChange becomes true.
                boolean isOrderChange = false;
                if(sortType !=AppSettings.getInstance().getPrivateFolderSortType()){
                    AppSettings.getInstance().setPrivateFolderSortType(sortType);
                    isOrderChange = true;
                }
                if(sortDesc!=AppSettings.getInstance().isPrivacyFolderSortReverse()){
                    AppSettings.getInstance().togglePrivacyFolderSortReverse();
                    isOrderChange = true;
                }
                // No event is posted when nothing changed, so listeners do not reload after a
                // confirm that changes nothing.
                if (isOrderChange) {
                    MainThreadEventBus.getInstance().post(EmptyHolderFirst.create());
                }
                dismiss();
                return;
            }
            // Cancel closes without saving; ids not matched above are ignored.
            if (id == ResourceIds.dialog_cancel) {
                dismiss();
                return;
            }
        }

    }
}
