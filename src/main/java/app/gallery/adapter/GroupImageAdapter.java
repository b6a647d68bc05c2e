/*
 * Shows a group's media as a grid in which header rows with a select-all check sit among square
 * image cells, and lets the user pick cells by tap, long-press or drag. The base class sends each
 * position either to a header holder (made by createImageHolder and bound by bindImageHolder) or
 * to an image cell holder (made by createDefaultHolder and bound by bindDefaultHolder). Every
 * selection change goes through the one ImageSelection owned here. A long-press turns on selection
 * mode and slide selection. The sliding layout then reports the drag start to onSlideStart and the
 * covered span to onSelectRange. bindLayout must run before any long-press or drag, because those
 * paths use the bound views without null checks.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.EntityTextHelper;
import app.gallery.MessageUtils;
import app.gallery.TextFormatter;
import app.imageload.ImageLoader;
import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import widget.CheckableImageView;

public class GroupImageAdapter extends SelectableAdapter implements SlidingSelectLayout.SelectCallback {
    /**
     * Set only by bindLayout. The long-press handler calls it without a null check, so a layout
     * must be bound first.
     */
    private SlidingSelectLayout slidingLayout;
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final GroupEntity group;
    private final ImageSelection selectionManager;
    /**
     * Turns drag positions into on-screen holders. When bindLayout gets null, it is looked up
     * inside the sliding layout.
     */
    private RecyclerView recyclerView;
    /**
     * Adapter position where the current drag began, recorded by onSlideStart and compared against
     * every position in onSelectRange.
     */
    private int anchorPosition;
    /**
     * While true, onSelectRange leaves the anchor cell untouched. It is set by a long-press that
     * starts selection mode and cleared by onSlideStart.
     */
    private boolean suppressAnchor;
    /**
     * State given to cells on the drag side of the anchor: the opposite of the anchor cell's look
     * when the drag began.
     */
    private boolean anchorSelected = false;

    public GroupImageAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.group = group;
        this.selectionManager = new ImageSelection();
    }

    /**
     * When recyclerView is null it is found inside the sliding layout, so a sliding layout must be
     * bound in this call or an earlier one. A null slidingLayout keeps whichever one was bound
     * before.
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

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup viewGroup, int viewType) {
        return new GroupHeaderHolder(this.inflater.inflate(ResourceIdsGroupA.itemGroupHeader, viewGroup, false));
    }

    /**
     * Turns selection mode on if needed, then either selects every entry of getImages() or clears
     * the selection, and redraws through refresh().
     */
    public void setAllSelected(boolean selected) {
        if (!this.selectionManager.isSelectionMode()) {
            this.selectionManager.setSelectionMode(true);
        }
        if (!selected) {
            this.selectionManager.clearSelection();
        } else {
            this.selectionManager.setSelectedItems(getImages());
        }
        refresh();
    }

    public ImageSelection getSelectionManager() {
        return this.selectionManager;
    }

    /**
     * Counts entries of getImages() whose isImage() is false, the same ones bind gives a duration
     * text. For example, three images and two other entries give 2.
     */
    public int countUnflagged() {
        int count = 0;
        for (ImageEntity item : (List<ImageEntity>) getImages()) {
            if (!item.isImage()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces the rows wholesale. In selection mode, retainSelected first drops selections that
     * no longer match an entry of getImages(), then the full redraw runs.
     */
    public void setItems(List entries) {
        this.items.clear();
        this.items.addAll(entries);
        if (this.selectionManager.isSelectionMode()) {
            this.selectionManager.retainSelected(getImages());
        }
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        this.selectionManager.setSelectionMode(true);
        refresh();
    }

    public void exitSelectMode() {
        this.selectionManager.setSelectionMode(false);
        refresh();
    }

    /**
     * Paints each on-screen cell from startPosition to endPosition and records it through
     * setChecked. Cells on the drag side of the anchor take anchorSelected and cells beyond it
     * take the opposite. Example: anchor 5, anchorSelected true, start 3, end 8 gives 3 and 4
     * false and 5 to 8 true. With start 8 and end 3, 3 to 5 become true and 6 to 8 false.
     * Positions with no view on screen are skipped.
     */
    @Override
    public void onSelectRange(int startPosition, int endPosition) {
        if (this.selectionManager.isSelectionMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int min = Math.min(startPosition, endPosition);
            int max = Math.max(startPosition, endPosition);
            boolean selected = false;
            for (int position = min; position <= max; position++) {
                int anchor = this.anchorPosition;
                // Positions behind the anchor, relative to the drag direction, take the opposite state
                if (position >= anchor || startPosition >= endPosition) {
                    if (position <= anchor || startPosition <= endPosition) {
                        selected = this.anchorSelected;
                    } else {
                        selected = !this.anchorSelected;
                    }
                } else {
                    selected = !this.anchorSelected;
                }
                if (!this.suppressAnchor || position != anchor) {
                    View positionView = layoutManager.findViewByPosition(position);
                    if (positionView != null) {
                        RecyclerView.ViewHolder childViewHolder = this.recyclerView.getChildViewHolder(positionView);
                        // Header rows fail this check, so a drag never changes them directly.
                        if (childViewHolder instanceof MixedImageHolder) {
                            ((MixedImageHolder) childViewHolder).setChecked(selected);
                        }
                    }
                }
            }
            // The end cell is set again to selected, which after the loop holds the value computed
            // for max, the last position visited.
            View endView = layoutManager.findViewByPosition(endPosition);
            if (endView != null) {
                RecyclerView.ViewHolder endHolder = this.recyclerView.getChildViewHolder(endView);
                if (endHolder instanceof MixedImageHolder) {
                    ((MixedImageHolder) endHolder).setChecked(selected);
                }
            }
        }
    }

    /**
     * The anchor takes the opposite of its cell's current look, so a drag that starts on a checked
     * cell unchecks and one that starts on an unchecked cell checks. If that cell is off screen or
     * a header, anchorSelected keeps its earlier value.
     */
    @Override
    public void onSlideStart(int position) {
        this.suppressAnchor = false;
        this.anchorPosition = position;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View positionView = layoutManager.findViewByPosition(position);
        if (positionView != null) {
            RecyclerView.ViewHolder childViewHolder = this.recyclerView.getChildViewHolder(positionView);
            if (childViewHolder instanceof MixedImageHolder) {
                MixedImageHolder mixedImageHolder = (MixedImageHolder) childViewHolder;
                this.anchorSelected = !mixedImageHolder.cellView.isSelected();
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    /**
     * Rows where isImageViewType is true measure the header dimension plus the top and bottom
     * decorations of the first visible child. Other rows are square cells, the width divided by
     * the column count; for example, 1080 px over 4 columns gives 270.
     */
    @Override
    public int getItemHeight(RecyclerView recyclerView, int position) {
        if (isImageViewType(position)) {
            int decorationHeight = 0;
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                View child = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(child == null || layoutManager == null)) {
                    decorationHeight = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                }
            }
            return (int) (decorationHeight + this.activity.getResources().getDimension(DimenIds.groupHeaderHeight));
        }
        return recyclerView.getWidth() / ToolSettings.getInstance().getEffectiveCount();
    }

    @Override
    public void onSelectScroll(int position) {
    }

    @Override
    public List getDataList() {
        return this.items;
    }

    /**
     * Counts entries that are not groups, iterating a copy so changes to items during the loop
     * cannot disturb it. Any exception, such as an entry that is not a BaseImageEntity, ends the
     * count early and returns what was counted so far.
     */
    @Override
    public int countImages() {
        int count = 0;
        try {
            for (Object entry : new ArrayList<>(this.items)) {
                if (!((BaseImageEntity) entry).isGroup()) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Only image cells load pictures, so only they release them when recycled.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof MixedImageHolder) {
            MixedImageHolder mixedImageHolder = (MixedImageHolder) holder;
            ImageLoader.clearImage(this.activity, mixedImageHolder.cellView);
        }
    }

    /**
     * A non-empty payload, such as the "check" sent by setChecked, refreshes only the check state
     * and does not reload the thumbnail.
     */
    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof MixedImageHolder) {
            MixedImageHolder imageHolder = (MixedImageHolder) holder;
            if (payloads.isEmpty()) {
                imageHolder.bind((ImageEntity) this.items.get(position));
            } else {
                imageHolder.updateCheckState();
            }
        }
    }

    /**
     * Headers follow the same rule: a payload updates only the select-all check, and a full bind
     * also resets the title.
     */
    @Override
    public void bindImageHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof GroupHeaderHolder) {
            GroupHeaderHolder groupHeaderHolder = (GroupHeaderHolder) holder;
            if (payloads.isEmpty()) {
                groupHeaderHolder.bind((ImageGroupEntity) this.items.get(position));
            } else {
                groupHeaderHolder.updateCheckState();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup viewGroup, int viewType) {
        return new MixedImageHolder(new CheckableImageView(viewGroup.getContext()));
    }

    /**
     * Header row holding the group's title and a check that selects or clears all of the group's
     * images at once.
     */
    private class GroupHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageGroupEntity groupEntity;
        ColorImageView checkView;
        TextView titleText;

        GroupHeaderHolder(View view) {
            super(view);
            this.titleText = view.findViewById(ResourceIds.groupTitle);
            this.checkView = view.findViewById(ResourceIds.groupCheck);
            this.checkView.setLinkedView(view.findViewById(ResourceIds.groupCheckArea));
            this.checkView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity imageGroupEntity) {
            this.groupEntity = imageGroupEntity;
            this.titleText.setText(imageGroupEntity.getTitle());
            updateCheckState();
        }

        /**
         * Applies the toggled state to every image of the group in one call. It then redraws all
         * rows so each cell and header shows the new state.
         */
        @Override
        public void onClick(View view) {
            boolean selected = !view.isSelected();
            selectionManager.updateSelection(this.groupEntity.getImageList(), selected);
            view.setSelected(selected);
            refresh();
        }

        /**
         * In selection mode the check is shown, and it is on only when isAllSelected finds every
         * image of the group selected. Outside selection mode it is hidden.
         */
        void updateCheckState() {
            if (selectionManager.isSelectionMode()) {
                this.checkView.setVisibility(View.VISIBLE);
                boolean isAllSelected = selectionManager.isAllSelected(this.groupEntity.getImageList());
                this.checkView.setSelected(isAllSelected);
                return;
            }
            this.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Square image cell whose item view is the CheckableImageView itself.
     */
    private class MixedImageHolder extends RecyclerView.ViewHolder implements CheckableImageView.CheckableListener {
        ImageEntity entity;
        CheckableImageView cellView;

        MixedImageHolder(View view) {
            super(view);
            this.cellView = (CheckableImageView) view;
            this.cellView.setCheckableListener(this);
        }

        /**
         * In selection mode, a true flag opens the preview at this entry's index found by indexOf
         * in getImages(), so the index matches the list passed whatever header rows come before
         * it. Otherwise the cell animates, scrolls into view and toggles. Outside selection mode,
         * a blank path or missing file shows a message instead of a preview. The activity must be
         * a BasePreviewActivity for the casts.
         */
        @Override
        public void onItemClick(boolean selected) {
            if (selectionManager.isSelectionMode()) {
                if (selected) {
                    List images = getImages();
                    ((BasePreviewActivity) activity).openPreviewAt(images, images.indexOf(this.entity), selectionManager);
                    return;
                }
                cellView.startClickAnimation();
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.smoothScrollToPosition(adapterPosition);
                }
                setChecked(!cellView.isSelected());
                return;
            }
            List images = getImages();
            if (TextUtils.isEmpty(this.entity.getPath()) || !FileUtils.exists(this.entity.getPath())) {
                MessageUtils.showMessage(activity, StringIds.fileNotFound);
            } else {
                ((BasePreviewActivity) activity).openPreview(images, images.indexOf(this.entity), group);
            }
        }

        /**
         * The first long-press enables slide selection, turns on selection mode, selects this
         * entry and marks the anchor to be spared. It then scrolls to the cell after 500 ms, using
         * the position captured now. Once selection mode is on, a long-press just toggles the
         * cell.
         */
        @Override
        public void onItemLongClick(boolean isChecked) {
            this.cellView.startClickAnimation();
            slidingLayout.setSlideSelectEnabled(true);
            if (!selectionManager.isSelectionMode()) {
                selectionManager.setSelectionMode(true);
                suppressAnchor = true;
                selectionManager.selectItem(this.entity, true);
                refresh();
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
         * Entries whose isImage() is false show their formatted duration. Image entries get an
         * empty text, so a reused cell keeps no stale duration.
         */
        void bind(ImageEntity imageEntity) {
            this.entity = imageEntity;
            ImageLoader.loadImageThumb(activity, imageEntity, this.cellView);
            if (!imageEntity.isImage()) {
                this.cellView.setDurationText(TextFormatter.formatDuration(imageEntity.getDuration()));
            } else {
                this.cellView.setDurationText("");
            }
            this.cellView.setFavorite(imageEntity.isFavorite());
            this.cellView.setLabel(EntityTextHelper.getLabel(imageEntity));
            updateCheckState();
        }

        /**
         * Records the new state and paints it, then sends the "check" payload to the row
         * getGroupIndex() + 1 positions above, so only that row's check refreshes. For example, a
         * cell at position 13 with group index 2 notifies position 10.
         */
        void setChecked(boolean selected) {
            selectionManager.selectItem(this.entity, selected);
            this.cellView.setSelected(selected);
            notifyItemChanged(getAdapterPosition() - this.entity.getGroupIndex() - 1, "check");
            this.cellView.setSelected(selected);
        }

        /**
         * Cells use large mode when fewer than 5 columns are shown. Outside selection mode the
         * check is hidden and the look reset to unselected, so a recycled cell carries no old
         * check.
         */
        void updateCheckState() {
            this.cellView.setLargeMode(ToolSettings.getInstance().getEffectiveCount() < 5);
            if (selectionManager.isSelectionMode()) {
                this.cellView.setCheckVisible(true);
                boolean isSelected = selectionManager.isSelected(this.entity);
                this.cellView.setSelected(isSelected);
                return;
            }
            this.cellView.setCheckVisible(false);
            this.cellView.setSelected(false);
        }
    }
}
