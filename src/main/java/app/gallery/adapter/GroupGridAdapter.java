/*
 * Lists a group's entries in a RecyclerView, as grid or list rows depending on ToolSettings single
 * mode, with one holder kind for albums and one for sub-groups. items holds the rows, and excluded
 * holds the entries being operated on. Taps and long presses from the holders go through
 * onEntryClick and onEntryLongClick, which consult the shared AlbumSelectionManager and the mode.
 * Drags reported through onItemMove reorder items in place and save the order on a work executor.
 * setItems and updateItems rebind everything, while refresh sends the "check" payload so only
 * updateState runs.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.DragListener;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.album.AlbumSelectionManager;
import app.album.ToolSettings;
import app.gallery.AppSettings;
import app.gallery.StringUtils;
import app.gallery.db.DataManager;
import app.imageload.ImageLoader;
import app.resources.ResourceIds;

import drag.ItemMoveCallback;

import executor.AppExecutors;

import res.LayoutIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The albums and sub-groups filed in one group (GridGroupPage). Mode 0 browses: a group opens one
 * level deeper, an album opens its images, and a long press enters edit mode, where rows are
 * selected and dragged into a new order. Mode 1 picks albums for the group (edit mode from the
 * start); mode 2 only walks groups to choose the target of a move. The entries being operated on
 * (updateItems) are shown dimmed and can be neither opened nor picked.
 */
public class GroupGridAdapter extends MediaAdapterBase implements ItemMoveCallback {
    /**
     * Grid types are used normally; the list types are used when ToolSettings is in single mode.
     */
    private static final int TYPE_ALBUM_GRID = 1;
    private static final int TYPE_GROUP_GRID = 2;
    private static final int TYPE_ALBUM_LIST = 3;
    private static final int TYPE_GROUP_LIST = 4;

    private final BaseActivity activity;
    private final ItemTouchHelper touchHelper;
    private final GalleryRecyclerView recyclerView;
    private final AlbumSelectionManager selectionManager;
    private final int mode;
    /**
     * Owned by the adapter and returned live by getItems, so a caller that changes it must notify
     * the adapter itself.
     */
    private final List<GroupEntity> items = new ArrayList<>();
    /**
     * Membership is tested with contains, so it follows GroupEntity's equals.
     */
    private final List<GroupEntity> excluded = new ArrayList<>();

    public GroupGridAdapter(BaseActivity activity, ItemTouchHelper touchHelper, GalleryRecyclerView recyclerView,
                            AlbumSelectionManager selectionManager, int mode) {
        this.activity = activity;
        this.touchHelper = touchHelper;
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
        this.mode = mode;
    }

    /**
     * Copies the loaded entries and redraws every row.
     */
    public void setItems(List list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The entries the host operates on (the group being filled, or the albums being moved).
     */
    public void updateItems(List list) {
        excluded.clear();
        if (list != null) {
            excluded.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The live list of rows.
     */
    public List getItems() {
        return items;
    }

    /**
     * Whether the row at this position can be picked and dragged.
     */
    public boolean canSelect(int position) {
        // Out-of-range positions, such as -1 from a holder that is no longer bound, return false.
        return position >= 0 && position < items.size() && !excluded.contains(items.get(position));
    }

    /**
     * Rebinds only the pin and selection marks ("check" payload), covers stay.
     */
    public void refresh() {
        // A non-empty payload makes bindData call updateState only, so covers and counts are not
        // reloaded.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The move is ignored when either end is out of range or excluded.
        if (!canSelect(fromPosition) || !canSelect(toPosition)) {
            return;
        }
        // Adjacent swaps shift the rows in between by one. Example: moving position 1 to 4 in
        // A,B,C,D,E gives A,C,D,E,B.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // The dragged order becomes the custom sort (4) of the albums.
        final List<GroupEntity> order = new ArrayList<>(items);
        // The order is copied on the calling thread, so the background save never reads items
        // while it changes; each move schedules its own save.
        AppExecutors.getWorkExecutor().execute(() -> {
            DataManager.getInstance().saveGroups(order);
            AppSettings.getInstance().setAlbumSortType(4);
        });
    }

    @Override
    public int getItemViewType(int position) {
        boolean group = items.get(position).isGroup();
        if (ToolSettings.getInstance().isSingleMode()) {
            return group ? TYPE_GROUP_LIST : TYPE_ALBUM_LIST;
        }
        return group ? TYPE_GROUP_GRID : TYPE_ALBUM_GRID;
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    @Override
    public BaseHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GROUP_GRID:
                return new GroupHolder(activity.getLayoutInflater().inflate(LayoutIds.groupGridItem, parent, false));
            case TYPE_GROUP_LIST:
                return new GroupHolder(activity.getLayoutInflater().inflate(LayoutIds.groupListItem, parent, false));
            case TYPE_ALBUM_LIST:
                return new AlbumHolder(activity.getLayoutInflater().inflate(LayoutIds.albumListItem, parent, false));
            default:
                return new AlbumHolder(activity.getLayoutInflater().inflate(LayoutIds.albumGridItem, parent, false));
        }
    }

    @Override
    protected void bindData(BaseHolder holder, int position, List<Object> payloads) {
        EntryHolder entryHolder = (EntryHolder) holder;
        // With no payload the holder is fully bound (cover, count, name); any payload only
        // refreshes the marks.
        if (payloads == null || payloads.isEmpty()) {
            entryHolder.bind(items.get(position));
        } else {
            entryHolder.updateState();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only album holders load a cover through ImageLoader, so only those are cleared on
        // recycling.
        if (holder instanceof AlbumHolder) {
            ImageLoader.clearImage(activity, ((AlbumHolder) holder).coverView);
        }
    }

    /**
     * A tap: in edit mode it flips the row's selection, otherwise it opens the entry.
     */
    private void onEntryClick(EntryHolder holder) {
        GroupEntity entity = holder.entity;
        // entity is null until the holder is first bound; excluded entries ignore taps.
        if (entity == null || excluded.contains(entity)) {
            return;
        }
        // In mode 2 a group tap still opens the group during edit mode, so the user can walk down
        // to the target; every other tap in edit mode toggles selection and redraws all marks.
        if (selectionManager.isEditMode() && (mode != 2 || !entity.isGroup())) {
            selectionManager.setSelected(entity, !selectionManager.isSelected(entity));
            refresh();
            return;
        }
        // How a group opens depends on the hosting activity; any other host does nothing.
        if (entity.isGroup()) {
            if (activity instanceof GroupListActivity) {
                ((GroupListActivity) activity).enterGroup(entity);
            } else if (activity instanceof GroupOperationActivity) {
                ((GroupOperationActivity) activity).pushGroup(entity);
            }
        } else if (mode == 0) {
            // Album ids 3 and 6 open their own activities, and every other album opens its images.
            // In modes 1 and 2 an album tap outside edit mode does nothing.
            if (entity.getAlbumId() == 3) {
                VideoAlbumActivity.start(activity);
            } else if (entity.getAlbumId() == 6) {
                AddressAlbumActivity.startWithAd(activity);
            } else {
                AlbumImageActivity.start(activity, entity);
            }
        }
    }

    /**
     * A long press in mode 0 enters edit mode with this row selected, and picks the row up for
     * dragging.
     */
    private boolean onEntryLongClick(EntryHolder holder) {
        int position = holder.getAdapterPosition();
        // Returns true even when refused, so the long press is consumed and no click follows it.
        if (mode != 0 || !canSelect(position)) {
            return true;
        }
        // The row is selected only when edit mode is entered here; if edit mode is already on, the
        // selection stays as it is and only the drag starts.
        if (!selectionManager.isEditMode()) {
            selectionManager.setEditMode(true);
            selectionManager.setSelected(holder.entity, true);
            refresh();
        }
        // No drag starts while the item animator is running; with a touch helper present,
        // recyclerView must not be null.
        if (touchHelper != null && (recyclerView.getItemAnimator() == null || !recyclerView.getItemAnimator().isRunning())) {
            touchHelper.startDrag(holder);
        }
        return true;
    }

    private abstract class EntryHolder extends BaseHolder implements View.OnClickListener, View.OnLongClickListener, DragListener {
        GroupEntity entity;
        ImageView pinIcon;
        ColorImageView pinMark;
        TextView nameText;

        EntryHolder(View view) {
            super(view);
            pinIcon = view.findViewById(ResourceIds.pinIcon);
            pinMark = view.findViewById(ResourceIds.pinMark);
            nameText = view.findViewById(ResourceIds.albumName);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void bind(GroupEntity entity) {
            this.entity = entity;
            nameText.setText(entity.getBucketName());
            // entity is assigned before updateState, which reads it.
            updateState();
        }

        void updateState() {
            // The pin icon and pin mark always share one visibility.
            int pin = entity.isPin() ? View.VISIBLE : View.GONE;
            pinIcon.setVisibility(pin);
            pinMark.setVisibility(pin);
            // Excluded rows are dimmed in every mode, including inside edit mode.
            itemView.setAlpha(excluded.contains(entity) ? 0.4f : 1f);
        }

        @Override
        public void onClick(View v) {
            onEntryClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            return onEntryLongClick(this);
        }

        @Override
        public void onDragStart() {
            // The row grows 5% while dragged; onDragEnd animates it back to full size.
            itemView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(100L).start();
        }

        @Override
        public void onDragEnd() {
            itemView.animate().scaleX(1f).scaleY(1f).setDuration(100L).start();
        }
    }

    private class AlbumHolder extends EntryHolder {
        ImageView coverView;
        ImageView secureIcon;
        ColorImageView selectBox;
        TextView countText;

        AlbumHolder(View view) {
            super(view);
            coverView = view.findViewById(ResourceIds.albumCover);
            secureIcon = view.findViewById(ResourceIds.secureIcon);
            selectBox = view.findViewById(ResourceIds.selectBox);
            // The check box is linked to its background view, which is passed to ColorImageView.
            selectBox.setLinkedView(view.findViewById(ResourceIds.selectBoxBackground));
            countText = view.findViewById(ResourceIds.albumCount);
        }

        @Override
        void bind(GroupEntity entity) {
            // Cover and count use the entity passed in, so they may run before super.bind assigns
            // the field.
            ImageLoader.loadGroupThumbCached(activity, entity, coverView);
            countText.setText(StringUtils.formatCount(entity.getCount()));
            super.bind(entity);
        }

        @Override
        void updateState() {
            super.updateState();
            // Excluded albums never show a check box, so they cannot appear pickable.
            if (selectionManager.isEditMode() && !excluded.contains(entity)) {
                selectBox.setVisibility(View.VISIBLE);
                selectBox.setSelected(selectionManager.isSelected(entity));
            } else {
                selectBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A sub-group: its cover is a mosaic of the covers of the albums inside it. Its layout has no
     * check box, so in edit mode an unselected group is drawn faded.
     */
    private class GroupHolder extends EntryHolder {
        GroupCoverView coverView;

        GroupHolder(View view) {
            super(view);
            coverView = view.findViewById(ResourceIds.groupCover);
        }

        @Override
        void bind(GroupEntity entity) {
            // The mosaic is built from the group's list of cover albums.
            coverView.setCoverList(activity, entity.getCoverAlbumList());
            super.bind(entity);
        }

        @Override
        void updateState() {
            super.updateState();
            // Only the cover fades, so the name stays readable; an excluded group also gets the
            // 0.4 row alpha on top of this.
            boolean faded = selectionManager.isEditMode() && !selectionManager.isSelected(entity);
            coverView.setAlpha(faded ? 0.6f : 1f);
        }
    }
}
