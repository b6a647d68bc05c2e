/*
 * Lets the user pick a sort key and direction for one of three lists, and saves the choice on
 * confirm. The constructor loads the current key and direction into sortType and sortDesc, either
 * from AppSettings or from a GroupEntity's own override. createContentView wires every row to
 * onClick and caches the icons, and each row click changes those fields and calls updateSelection
 * to redraw the checked icons. Nothing is saved until the confirm row is clicked; it writes to the
 * group (through DataManager on a background executor) or to AppSettings, posts a refresh event on
 * MainThreadEventBus when needed, then dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseDialog;

import com.prisario.gallery.entity.GroupEntity;

import app.gallery.db.DataManager;

import executor.AppExecutors;

import app.model.EmptyHolderThird;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.gallery.AppSettings;

import ui.theme.ThemeManager;

public class ImageSortDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Sort key code chosen in the dialog; onClick sets it from the clicked row and updateSelection
     * maps each code to one icon.
     */
    private int sortType;
    /**
     * True for descending order; like sortType, it is only persisted when confirm is clicked.
     */
    private boolean sortDesc;

    private ImageView sortIconDefault, sortIconName, sortIconSize, sortIconType;
    private ImageView sortIconDate, sortIconModified, sortOptionsDummy, sortOptionsDummyB;
    private ImageView customOrderIcon, ascendingIcon, descendingIcon;
    private View ascendingRow, descendingRow;
    /**
     * Which list is sorted: 2 is the images inside an album, 0 uses the main album settings
     * (getAlbumSortType, isMainAlbumSortReverse), and any other value uses the other-album
     * settings.
     */
    private final int sortTarget;
    /**
     * Set only by the group constructor; it is null when the dialog was opened with a plain
     * target.
     */
    private GroupEntity groupEntity;
    /**
     * True when the sort is stored on the group itself instead of in the shared album-image
     * setting; the custom order row toggles it.
     */
    private boolean customOrderEnabled;

    /**
     * Loads the stored key and direction for the given target. No group is attached, so the custom
     * order row stays hidden and confirm never writes a group.
     */
    public ImageSortDialog(Context context, int target) {
        super(context);
        sortTarget = target;
        if (target == 2) {
            sortType = AppSettings.getInstance().getAlbumImageSortType();
            sortDesc = AppSettings.getInstance().isAlbumImageSortReverse();
        } else if (target == 0) {
            sortType = AppSettings.getInstance().getAlbumSortType();
            sortDesc = AppSettings.getInstance().isMainAlbumSortReverse();
        } else {
            sortType = AppSettings.getInstance().getOtherAlbumSortType();
            sortDesc = AppSettings.getInstance().isOtherAlbumSortReverse();
        }
    }

    /**
     * A group image sort type above 0 counts as an existing per-group override and is loaded with
     * custom order switched on. A value of 0 or less falls back to the shared album-image settings
     * with custom order off. The entity is read at once, so it must be non-null.
     */
    public ImageSortDialog(Context context, GroupEntity entity) {
        super(context);
        sortTarget = 2;
        groupEntity = entity;
        if (entity.getImageSortType() > 0) {
            customOrderEnabled = true;
            sortType = groupEntity.getImageSortType();
            sortDesc = groupEntity.isImageSortDesc();
        } else {
            sortType = AppSettings.getInstance().getAlbumImageSortType();
            sortDesc = AppSettings.getInstance().isAlbumImageSortReverse();
        }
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
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_image_sort, null);
        contentView.findViewById(ResourceIds.sort_default).setOnClickListener(this);
        // The default row is made visible only for the main album list. For album images the name
        // row is hidden and the first and second labels get album-specific text.
        if(sortTarget == 0){
            contentView.findViewById(ResourceIds.sort_default).setVisibility(View.VISIBLE);
        }else if(sortTarget == 2){
            contentView.findViewById(ResourceIds.sort_name).setVisibility(View.GONE);
            ((TextView)contentView.findViewById(ResourceIds.sort_first_label)).setText(StringIds.sort_first_label_album);
            ((TextView)contentView.findViewById(ResourceIds.sort_second_label)).setText(StringIds.sort_second_label_album);
        }
        contentView.findViewById(ResourceIds.sort_name).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_size).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_type).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_date).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_modified).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_alternate).setOnClickListener(this);
        contentView.findViewById(ResourceIds.sort_special).setOnClickListener(this);

        ascendingRow = contentView.findViewById(ResourceIds.sort_ascending);
        ascendingRow.setOnClickListener(this);
        descendingRow = contentView.findViewById(ResourceIds.sort_descending);
        descendingRow.setOnClickListener(this);
        View customOrderRow = contentView.findViewById(ResourceIds.custom_order);
        // The custom order row and its divider show only when sorting a group's images and the
        // group's album id is not 8, 17 or 6. The row's click listener is set even while it is
        // hidden.
        final boolean showCustomOrderRow =
                sortTarget == 2 && groupEntity != null && (groupEntity.getAlbumId() != 8
                        && groupEntity.getAlbumId() != 17 && groupEntity.getAlbumId() != 6);
        customOrderRow.setVisibility(showCustomOrderRow ? View.VISIBLE : View.GONE);
        customOrderRow.setOnClickListener(this);
        contentView.findViewById(ResourceIds.custom_order_divider)
                .setVisibility(showCustomOrderRow ? View.VISIBLE : View.GONE);
        contentView.findViewById(ResourceIds.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);

        sortIconDefault = contentView.findViewById(ResourceIds.sort_default_icon);
        sortIconName = contentView.findViewById(ResourceIds.sort_name_icon);
        sortIconSize = contentView.findViewById(ResourceIds.sort_size_icon);
        sortIconType = contentView.findViewById(ResourceIds.sort_type_icon);
        sortIconDate = contentView.findViewById(ResourceIds.sort_date_icon);
        sortIconModified = contentView.findViewById(ResourceIds.sort_modified_icon);
        sortOptionsDummy = contentView.findViewById(ResourceIds.sort_alternate_icon);
        sortOptionsDummyB = contentView.findViewById(ResourceIds.sort_special_icon);
        ascendingIcon = contentView.findViewById(ResourceIds.sort_ascending_icon);
        descendingIcon = contentView.findViewById(ResourceIds.sort_descending_icon);
        customOrderIcon = contentView.findViewById(ResourceIds.custom_order_icon);
        // Must run after every icon and both direction rows are looked up, since updateSelection
        // touches all of them.
        updateSelection();
        return contentView;
    }

    /**
     * Clears every key icon, then selects the one for sortType. Example: sortType 7 selects the
     * modified icon, while 1 and any unlisted code such as -1 fall through to the size icon.
     */
    private void updateSelection() {
        sortIconDefault.setSelected(false);
        sortIconName.setSelected(false);
        sortIconSize.setSelected(false);
        sortIconType.setSelected(false);
        sortIconDate.setSelected(false);
        sortIconModified.setSelected(false);
        sortOptionsDummy.setSelected(false);
        sortOptionsDummyB.setSelected(false);
        ascendingIcon.setSelected(!sortDesc);
        descendingIcon.setSelected(sortDesc);
        customOrderIcon.setSelected(customOrderEnabled);
        switch (sortType) {
            case 0: sortIconDefault.setSelected(true); break;
            case 2: sortIconDate.setSelected(true); break;
            case 3: sortOptionsDummy.setSelected(true); break;
            case 4: sortIconName.setSelected(true); break;
            case 5: sortIconType.setSelected(true); break;
            case 6: sortOptionsDummyB.setSelected(true); break;
            case 7: sortIconModified.setSelected(true); break;
            default: sortIconSize.setSelected(true); break;
        }
        // Keys 0 and 4 (default and name icons) disable both direction rows and dim them to 30%
        // opacity. sortDesc keeps its value and is still saved on confirm.
        boolean enabled = sortType != 0 && sortType != 4;
        ascendingRow.setEnabled(enabled);
        ascendingRow.setAlpha(enabled ? 1f : 0.3f);
        descendingRow.setEnabled(enabled);
        descendingRow.setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    public void onClick(View v) {
        // Row clicks only change sortType, sortDesc or customOrderEnabled and then redraw; nothing
        // is persisted until dialog_confirm.
        int id = v.getId();
        if (id == ResourceIds.sort_default) {
            sortType = 0;
            updateSelection();
        } else if (id == ResourceIds.sort_name) {
            sortType = 4;
            updateSelection();
        } else if (id == ResourceIds.sort_size) {
            sortType = 1;
            updateSelection();
        } else if (id == ResourceIds.sort_type) {
            sortType = 5;
            updateSelection();
        } else if (id == ResourceIds.sort_date) {
            sortType = 2;
            updateSelection();
        } else if (id == ResourceIds.sort_modified) {
            sortType = 7;
            updateSelection();
        } else if (id == ResourceIds.sort_alternate) {
            sortType = 3;
            updateSelection();
        } else if (id == ResourceIds.sort_special) {
            sortType = 6;
            updateSelection();
        } else if (id == ResourceIds.sort_ascending) {
            sortDesc = false;
            updateSelection();
        } else if (id == ResourceIds.sort_descending) {
            sortDesc = true;
            updateSelection();
        } else if (id == ResourceIds.custom_order) {
            // Toggling custom order changes only where confirm will write; sortType and sortDesc
            // stay as they are.
            this.customOrderEnabled = !this.customOrderEnabled;
            updateSelection();
            return;
        } else if (id == ResourceIds.dialog_confirm) {
            // For album images with custom order on, the choice is stored on the group. Key 6
            // always counts as a change, so it is rewritten and the refresh is posted even when
            // nothing differs.
            if (sortTarget == 2) {
                if (customOrderEnabled) {
                    if (sortType != groupEntity.getImageSortType()
                            || sortDesc != groupEntity.isImageSortDesc()||sortType==6) {
                        groupEntity.setImageSortType(sortType);
                        groupEntity.setImageSortDesc(sortDesc);

                        // The group is saved on a background executor, and IndexedEntity.of(0) is
                        // posted from that task only after updateGroup returns, so listeners
                        // reload after the write.
                        AppExecutors.background().execute(()->{
                            DataManager.getInstance().updateGroup(groupEntity);
                            MainThreadEventBus.getInstance().post(IndexedEntity.of(0));
                        });
                    }
                    dismiss();
                    return;
                }
                // With custom order off, any existing group override is reset to type 0 and
                // ascending and saved in the background, so the group follows the shared setting
                // again.
                boolean needRefresh = false;
                boolean changedCustomOrder = false;
                if(groupEntity != null && groupEntity.getImageSortType()>0){
                    groupEntity.setImageSortType(0);
                    groupEntity.setImageSortDesc(false);
                    changedCustomOrder = true;
                    AppExecutors.background().execute(()->{
                        DataManager.getInstance().updateGroup(groupEntity);
                        MainThreadEventBus.getInstance().post(IndexedEntity.of(0));
                    });
                }
                // The shared album-image setting is updated when key or direction differs, and
                // always for key 6. Example: stored key 2 ascending, chosen key 2 descending, so
                // both values are written and needRefresh becomes true.
                if (sortType != AppSettings.getInstance().getAlbumImageSortType()
                        || sortDesc != AppSettings.getInstance().isAlbumImageSortReverse()||sortType==6) {
                    needRefresh = true;
                    AppSettings.getInstance().setAlbumImageSortType(sortType);
                    AppSettings.getInstance().setAlbumImageSortReverse(
                            sortDesc);
                }
                // A refresh is posted if either the shared setting or the group override changed.
                // When the override was cleared, this post comes in addition to the one from the
                // background task.
                if (needRefresh || changedCustomOrder
                ) {
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(0));
                }
                dismiss();
                return;
            }
            // For the main album list, the main album settings are compared and saved, and
            // EmptyHolderThird is posted on a change or for key 6.
            if(sortTarget==0){
                if (sortType != AppSettings.getInstance().getAlbumSortType()
                        || sortDesc != AppSettings.getInstance().isMainAlbumSortReverse()||sortType==6) {
                    AppSettings.getInstance().setAlbumSortType(sortType);
                    AppSettings.getInstance().setMainAlbumSortReverse(sortDesc);
                    MainThreadEventBus.getInstance().post(EmptyHolderThird.create());
                }
            }
            else {
                // Any target other than 0 and 2 uses the other-album settings, with the same
                // change test and event.
                if (sortType != AppSettings.getInstance().getOtherAlbumSortType()
                        || sortDesc != AppSettings.getInstance().isOtherAlbumSortReverse()||sortType==6) {
                    AppSettings.getInstance().setOtherAlbumSortType(sortType);
                    AppSettings.getInstance().setOtherAlbumSortReverse(sortDesc);
                    MainThreadEventBus.getInstance().post(EmptyHolderThird.create());
                }
            }
            dismiss();
            return;
        } else {
            // Cancel closes without saving; ids not matched above are ignored.
            if (id == ResourceIds.dialog_cancel) {
                dismiss();
                return;
            }
        }

    }
}
