/*
 * Shows a flat grid of media cells with no header rows and lets the user select them by tap,
 * long-press or drag, keeping every choice in the ImageSelection owned here. Adapter positions
 * index straight into items, so previews open at getAdapterPosition(). onSlideStart fixes the drag
 * anchor and the state it applies, and onSelectRange then paints the covered span. Check-only
 * refreshes go out as the "check" payload, which bindData answers by updating the check state
 * without reloading thumbnails. When the host is MemoryManagerActivity, previews also get the
 * group, and the group's cover image cannot be deselected.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.EntityTextHelper;
import app.gallery.MessageUtils;
import app.gallery.TextFormatter;
import app.imageload.ImageLoader;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.gallery.activity.MemoryManagerActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SelectionListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import util.FileUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import widget.CheckableImageView;

public class ImageAdapter extends MediaAdapterBase implements SelectionListener, SlidingSelectLayout.SelectCallback {

    /**
     * Set only by bindLayout. The long-press handler calls it without a null check.
     */
    private SlidingSelectLayout slidingLayout;
    /**
     * Rows owned here. setItems replaces its contents, and getItems hands out this same list.
     */
    private final List items = new ArrayList<>();
    private final BaseActivity activity;
    private final GroupEntity group;
    private final ImageSelection selectionManager;
    private RecyclerView recyclerView;
    /**
     * Adapter position where the current drag began, recorded by onSlideStart.
     */
    private int anchorPosition;
    /**
     * While true, onSelectRange skips the anchor cell. It is set by the long-press that starts
     * selection mode and cleared by onSlideStart.
     */
    private boolean suppressAnchor;
    /**
     * State given to cells on the drag side of the anchor: the opposite of the anchor cell's look
     * when the drag began.
     */
    private boolean anchorSelected = false;

    public ImageAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selectionManager = new ImageSelection();
    }

    /**
     * A null recyclerView is looked up inside the sliding layout, so a sliding layout must be
     * bound in this call or an earlier one.
     */
    public void bindLayout(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setSelectCallback(this);
            this.selectionManager.setSlidingLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(ResourceIds.recyclerView);
            return;
        }
        this.recyclerView = recyclerView;
    }

    /**
     * Turns selection mode on if needed, then selects all of items or clears the selection, and
     * redraws only the checks.
     */
    public void setAllSelected(boolean selected) {
        if (!selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(true);
        }
        if (!selected) {
            selectionManager.clearSelection();
        } else {
            selectionManager.setSelectedItems(items);
        }
        refreshChecks();
    }

    /**
     * Linear search by equals that returns the first match, or -1 when the entry is absent or the
     * list is empty.
     */
    public int indexOfImage(ImageEntity imageEntity) {
        int i = -1;
        for (ImageEntity item : (List<ImageEntity>) items) {
            i++;
            if (item.equals(imageEntity)) {
                return i;
            }
        }
        return -1;
    }

    public List getItems() {
        return items;
    }

    /**
     * Counts entries whose isImage() is true, the ones bind shows without a duration.
     */
    public int countFlagged() {
        int count = 0;
        for (ImageEntity item : (List<ImageEntity>) items) {
            if (item.isImage()) {
                count++;
            }
        }
        return count;
    }

    public ImageSelection getSelectionManager() {
        return selectionManager;
    }

    /**
     * Sends the "check" payload to every row, so each one only redraws its check state.
     */
    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void releaseHolder(MediaAdapterBase.BaseHolder baseHolder) {
        if (baseHolder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) baseHolder;
            ImageLoader.clearImage(activity, imageHolder.cellView);
        }
    }

    /**
     * Replaces the rows. In selection mode, only selections still present in the new list are
     * kept, before the full redraw.
     */
    public void setItems(List list) {
        items.clear();
        items.addAll(list);
        if (selectionManager.isSelectionMode()) {
            selectionManager.retainSelected(list);
        }
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        selectionManager.setSelectionMode(true);
        refreshChecks();
    }

    public void exitSelectMode() {
        selectionManager.setSelectionMode(false);
        refreshChecks();
    }

    @Override
    public void onSelectRange(int startPosition, int endPosition) {
        if (selectionManager.isSelectionMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int min = Math.min(startPosition, endPosition);
            int max = Math.max(startPosition, endPosition);
            boolean selected = false;
            boolean endSelected = false;
            for (int position = min; position <= max; position++) {
                int anchor = anchorPosition;
                // Positions behind the anchor, relative to the drag direction, take the opposite state
                if (position >= anchor || startPosition >= endPosition) {
                    if (position <= anchor || startPosition <= endPosition) {
                        selected = anchorSelected;
                    } else {
                        boolean anchorState = anchorSelected;
                        selected = !anchorState;
                    }
                } else {
                    boolean anchorState = anchorSelected;
                    selected = !anchorState;
                }
                // Caught here so the end cell gets its own value even when it is min rather than
                // max.
                if (position == endPosition) {
                    endSelected = selected;
                }
                if (!suppressAnchor || position != anchor) {
                    View view = layoutManager.findViewByPosition(position);
                    if (view != null) {
                        RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                        if (childViewHolder instanceof ImageHolder) {
                            ((ImageHolder) childViewHolder).setChecked(selected);
                        }
                    }
                }
            }
            // The end cell is set again to the value computed for its own position.
            View endView = layoutManager.findViewByPosition(endPosition);
            if (endView != null) {
                RecyclerView.ViewHolder endHolder = recyclerView.getChildViewHolder(endView);
                if (endHolder instanceof ImageHolder) {
                    ((ImageHolder) endHolder).setChecked(endSelected);
                }
            }
        }
    }

    /**
     * The anchor takes the opposite of its cell's current look. If that cell is off screen,
     * anchorSelected keeps its earlier value.
     */
    @Override
    public void onSlideStart(int position) {
        suppressAnchor = false;
        anchorPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
            if (childViewHolder instanceof ImageHolder) {
                ImageHolder imageHolder = (ImageHolder) childViewHolder;
                this.anchorSelected = !imageHolder.cellView.isSelected();
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSelectScroll(int position) {
    }

    /**
     * Returns the entry's title for the section label. An empty list, a blank title or any
     * exception, such as a position out of range, gives an empty string.
     */
    @Override
    public String getSectionLabel(int position) {
        String str;
        try {
            return !this.items.isEmpty() && !TextUtils.isEmpty(str = ((ImageEntity) this.items.get(position)).getTitle()) ? str : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    @Override
    protected int getDataCount() {
        return this.items.size();
    }

    /**
     * Without a payload the cell is fully rebound. With the "check" payload only the check state
     * changes.
     */
    @Override
    public void bindData(BaseHolder baseHolder, int position, List list) {
        ImageHolder imageHolder = (ImageHolder) baseHolder;
        if (list == null || list.isEmpty()) {
            imageHolder.bind((ImageEntity) this.items.get(position));
        }
        imageHolder.updateCheckState();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((BaseHolder) holder);
    }

    @Override
    public BaseHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageHolder(new CheckableImageView(viewGroup.getContext()));
    }

    private class ImageHolder extends BaseHolder implements CheckableImageView.CheckableListener {
        ImageEntity entity;
        CheckableImageView cellView;

        ImageHolder(View view) {
            super(view);
            cellView = (CheckableImageView) view;
            cellView.setCheckableListener(this);
        }

        /**
         * In selection mode, a true flag opens the preview at this cell's adapter position and
         * adds the group when the host is MemoryManagerActivity. Otherwise the cell animates,
         * scrolls into view and toggles. Outside selection mode, a blank path or missing file
         * shows a message instead. The activity must be a BasePreviewActivity for the casts.
         */
        @Override
        public void onItemClick(boolean selected) {
            if (selectionManager.isSelectionMode()) {
                if (selected) {
                    if (activity instanceof MemoryManagerActivity) {
                        ((BasePreviewActivity) activity).openPreviewAtWithGroup(items, getAdapterPosition(), selectionManager, group);
                    } else {
                        ((BasePreviewActivity) activity).openPreviewAt(items, getAdapterPosition(), selectionManager);
                    }
                } else {
                    cellView.startClickAnimation();
                    int adapterPosition = getAdapterPosition();
                    if (recyclerView != null && adapterPosition >= 0) {
                        recyclerView.smoothScrollToPosition(adapterPosition);
                    }
                    setChecked(!cellView.isSelected());
                }
            } else if (TextUtils.isEmpty(entity.getPath()) || !FileUtils.exists(entity.getPath())) {
                MessageUtils.showMessage(activity, StringIds.fileNotFound);
            } else {
                ((BasePreviewActivity) activity).openPreview(items, getAdapterPosition(), group);
            }
        }

        /**
         * The first long-press enables slide selection, turns on selection mode, selects this
         * entry and marks the anchor to be spared, then scrolls after 500 ms. Once selection mode
         * is on, a long-press only toggles the cell.
         */
        @Override
        public void onItemLongClick(boolean isChecked) {
            cellView.startClickAnimation();
            slidingLayout.setSlideSelectEnabled(true);
            if (!selectionManager.isSelectionMode()) {
                selectionManager.setSelectionMode(true);
                suppressAnchor = true;
                selectionManager.selectItem(entity, true);
                refreshChecks();
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPosition), 500);
                    return;
                }
                return;
            }
            setChecked(!cellView.isSelected());
        }

        /**
         * Entries whose isImage() is false show their formatted duration. Images get an empty
         * text, so a reused cell shows no stale duration.
         */
        void bind(ImageEntity imageEntity) {
            entity = imageEntity;
            ImageLoader.loadImageThumb(activity, imageEntity, cellView);
            if (!imageEntity.isImage()) {
                cellView.setDurationText(TextFormatter.formatDuration(imageEntity.getDuration()));
            } else {
                cellView.setDurationText("");
            }
            cellView.setFavorite(imageEntity.isFavorite());
            cellView.setLabel(EntityTextHelper.getLabel(imageEntity));
            updateCheckState();
        }

        /**
         * A select, or a deselect outside MemoryManagerActivity, is recorded and painted, and this
         * row gets the "check" payload. Deselecting the cover there only shows a toast and changes
         * nothing.
         */
        void setChecked(boolean selected) {
            // The cover image of a memory cannot be deselected
            if (selected || !(activity instanceof MemoryManagerActivity) || !entity.getPath().equals(group.getCoverPath())) {
                selectionManager.selectItem(entity, selected);
                cellView.setSelected(selected);
                notifyItemChanged(getAdapterPosition(), "check");
                return;
            }
            ToastUtils.showToast(activity, StringIds.cannotDeselectCover);
        }

        /**
         * Large mode applies below 5 columns. Outside selection mode the check is hidden and the
         * look reset to unselected.
         */
        void updateCheckState() {
            cellView.setLargeMode(ToolSettings.getInstance().getEffectiveCount() < 5);
            if (selectionManager.isSelectionMode()) {
                cellView.setCheckVisible(true);
                boolean isSelected = selectionManager.isSelected(entity);
                cellView.setSelected(isSelected);
                return;
            }
            cellView.setCheckVisible(false);
            cellView.setSelected(false);
        }
    }
}
