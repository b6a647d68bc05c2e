/*
 * Shows a grid of images and videos divided by group headers, with tap, long-press and drag
 * selection backed by a shared ImageSelection. setItems fills the base list of entries and derives
 * displayedItems, the entries without headers, which is the list handed to the preview screen. As
 * a SlidingSelectLayout callback, the adapter records the pressed cell in onSlideStart. It then
 * checks or unchecks each on-screen cell in every dragged range. Checking an item also notifies
 * its group header with a "check" payload, so the header recomputes whether its whole group is
 * selected.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import widget.CheckableImageView;

import app.imageload.ImageLoader;

import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import app.album.ImageSelection;
import app.album.ToolSettings;

import app.gallery.EntityTextHelper;
import app.gallery.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseImageAdapter implements SlidingSelectLayout.SelectCallback {
    private final BaseActivity activity;
    private final ImageSelection selectionManager;
    /**
     * Only the non-header entries from items, in their original order. The preview screen receives
     * indexes into this list, not adapter positions.
     */
    private List displayedItems = new ArrayList();
    private RecyclerView recyclerView;
    private SlidingSelectLayout selectLayout;
    /**
     * While set, the pressed cell is skipped in range updates. onSlideStart resets it to false.
     */
    private boolean pendingDrag;
    /**
     * State applied to cells on the pressed side of a drag. It is the inverse of the pressed
     * cell's state when the drag began.
     */
    private boolean selectTarget = false;
    private int pressedPosition;

    public ImageGridAdapter(BaseActivity activity, RecyclerView recyclerView, ImageSelection selectionManager) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
    }

    private List filterVisibleEntries() {
        List result = new ArrayList();
        // Entries whose isGroup is true are headers and are left out.
        for (BaseImageEntity entity : (List<BaseImageEntity>) items) {
            if (!entity.isGroup()) {
                result.add((ImageEntity) entity);
            }
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType) {
        return new GroupHeaderHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.itemGroupHeader, parent, false));
    }

    public void attachLayout(SlidingSelectLayout layout, RecyclerView recyclerView) {
        if (layout != null) {
            this.selectLayout = layout;
            layout.setSelectCallback(this);
            selectionManager.setSlidingLayout(selectLayout);
        }
        // When no RecyclerView is given, it is looked up by id inside the selection layout, which
        // must already be set.
        if (recyclerView == null) {
            this.recyclerView = selectLayout.findViewById(ResourceIds.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public void setItems(List entries) {
        // The base list is refilled in place before displayedItems is rebuilt from it, so both
        // describe the same entries.
        items.clear();
        items.addAll(entries);
        displayedItems = filterVisibleEntries();
        notifyDataSetChanged();
    }

    @Override
    public void onSelectRange(int fromPosition, int toPosition) {
        // Drag ranges change nothing unless the selection is in selection mode.
        if (!selectionManager.isSelectionMode()) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        int start = Math.min(fromPosition, toPosition);
        int end = Math.max(fromPosition, toPosition);
        boolean shouldSelect = false;

        // Only cells with a view on screen are updated. For example, with pressed position 5, a
        // drag from 3 to 8 and selectTarget true, cells 3 and 4 are unchecked and cells 5 through
        // 8 are checked.
        for (int pos = start; pos <= end; pos++) {
            // items on the far side of the pressed position take the opposite state
            shouldSelect = selectTarget;
            if (pos < pressedPosition && fromPosition < toPosition) {
                shouldSelect = !selectTarget;
            } else if (pos > pressedPosition && fromPosition > toPosition) {
                shouldSelect = !selectTarget;
            }
            if (pendingDrag && pos == pressedPosition) continue;

            View view = layoutManager.findViewByPosition(pos);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageItemHolder) {
                    ((ImageItemHolder) holder).setItemChecked(shouldSelect);
                }
            }
        }

        // The end cell is set again with the state computed for it in the last loop pass. This
        // still applies when the end is the pressed position skipped inside the loop.
        View endView = layoutManager.findViewByPosition(end);
        if (endView != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(endView);
            if (holder instanceof ImageItemHolder) {
                ((ImageItemHolder) holder).setItemChecked(shouldSelect);
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int position) {
        // If the pressed cell has no view on screen, selectTarget keeps its value from the
        // previous drag.
        pendingDrag = false;
        pressedPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ImageItemHolder) {
                selectTarget = !((ImageItemHolder) holder).selectView.isSelected();
            }
        }
    }

    @Override
    public int getItemHeight(RecyclerView parent, int position) {
        // A header row's height is the group header dimension plus the top and bottom decorations
        // of the first visible child.
        if (isImageViewType(position)) {
            int itemHeight = 0;
            if (parent.getChildCount() > 0) {
                View child = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (child != null && layoutManager != null) {
                    itemHeight = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                }
            }
            return (int) (activity.getResources().getDimension(DimenIds.groupHeaderHeight) + itemHeight);
        }
        // Image cells are square. For example, a 1080-pixel-wide grid with an effective count of 4
        // gives 270.
        return parent.getWidth() / ToolSettings.getInstance().getEffectiveCount();
    }

    @Override
    public void onSelectScroll(int position) {
    }

    public List getImageItems() {
        return displayedItems;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only image cells hold a loaded thumbnail, so only they are passed to
        // ImageLoader.clearImage when recycled.
        if (holder instanceof ImageItemHolder) {
            ImageItemHolder imageHolder = (ImageItemHolder) holder;
            ImageLoader.clearImage(activity, imageHolder.selectView);
        }
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ImageItemHolder imageHolder = (ImageItemHolder) holder;
        // A non-empty payload refreshes only the checked state and skips reloading the thumbnail.
        if (payloads == null || payloads.isEmpty()) {
            imageHolder.bind((ImageEntity) items.get(position));
        } else {
            imageHolder.refreshChecked();
        }
    }

    @Override
    public void bindImageHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
        // setItemChecked notifies headers with the "check" payload. That payload lands here and
        // only recomputes the group check.
        if (payloads == null || payloads.isEmpty()) {
            headerHolder.bind((ImageGroupEntity) items.get(position));
        } else {
            headerHolder.updateCheckState();
        }
    }

    @Override
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        // Image cells are built in code as a CheckableImageView instead of being inflated. The
        // holder uses this view as both its item view and its selection view.
        return new ImageItemHolder(new CheckableImageView(parent.getContext()));
    }

    private class GroupHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageGroupEntity group;
        TextView titleView;
        ColorImageView checkView;

        GroupHeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.groupTitle);
            checkView = itemView.findViewById(ResourceIds.groupCheck);
            checkView.setBackgroundView(itemView.findViewById(ResourceIds.groupCheckBackground));
            checkView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity item) {
            group = item;
            titleView.setText(item.getTitle());
            updateCheckState();
        }

        @Override
        public void onClick(View v) {
            // Tapping the header check applies the inverse state to every image in the group at
            // once.
            boolean selected = !v.isSelected();
            selectionManager.updateSelection(group.getImages(), selected);
            v.setSelected(selected);
            refresh();
        }

        void updateCheckState() {
            checkView.setVisibility(View.VISIBLE);
            // The header is checked only when the selection reports every image in the group as
            // selected.
            boolean allSelected = selectionManager.isAllSelected(group.getImages());
            checkView.setSelected(allSelected);
        }
    }

    private class ImageItemHolder extends RecyclerView.ViewHolder implements CheckableImageView.CheckableListener {
        CheckableImageView selectView;
        ImageEntity item;

        ImageItemHolder(View itemView) {
            super(itemView);
            selectView = (CheckableImageView) itemView;
            selectView.setCheckEnabled(true);
            selectView.setListener(this);
        }

        @Override
        public void onItemLongClick(boolean longClicked) {
            // Needs selectLayout, which is set through attachLayout. The long press sets the
            // layout to selecting and toggles this cell.
            selectLayout.setSelecting(true);
            setItemChecked(!selectView.isSelected());
        }

        @Override
        public void onItemClick(boolean isChecked) {
            // When isChecked is true, the item opens in the preview at its index within the
            // header-free list. This cast requires the activity to be a BasePreviewActivity.
            if (isChecked) {
                List entries = getImageItems();
                ((BasePreviewActivity) activity).openPreviewAt(entries,
                        entries.indexOf(item), selectionManager);
            } else {
                selectView.playClickAnimation();
                // getAdapterPosition is negative while the holder has no bound position, and
                // scrolling is skipped then.
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                setItemChecked(!selectView.isSelected());
            }
        }

        void bind(ImageEntity item) {
            this.item = item;
            ImageLoader.loadImageThumb(activity, item, selectView);
            // Non-image entries show their formatted duration. Images clear the text, so a reused
            // cell shows no stale duration.
            if (!item.isImage()) {
                selectView.setDurationText(TextFormatter.formatDuration(item.getDuration()));
            } else {
                selectView.setDurationText("");
            }
            selectView.setFavorite(item.isFavorite());
            selectView.setTypeLabel(EntityTextHelper.getTypeLabel(item));
            refreshChecked();
        }

        void setItemChecked(boolean checked) {
            selectionManager.selectItem(item, checked);
            // position of the group header above this item
            int position = getAdapterPosition() - item.getIndexInGroup() - 1;
            // For example, an item at adapter position 7 with index 2 in its group gives header
            // position 7 - 2 - 1 = 4. The payload makes that header recompute only its check.
            notifyItemChanged(position, "check");
            selectView.setSelected(checked);
        }

        void refreshChecked() {
            // Details show only below 5 columns, so 4 per row shows them and 5 does not.
            selectView.setShowDetails(ToolSettings.getInstance().getEffectiveCount() < 5);
            boolean selected = selectionManager.isSelected(item);
            selectView.setSelected(selected);
        }
    }
}
