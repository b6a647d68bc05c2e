/*
 * Shows a story's media grouped under header rows and lets the user pick items by tapping, by
 * checking a whole group, or by dragging across the grid, up to 100 in all. Selection state lives
 * in the shared ImageSelection, while selectedCount, set by setData, is the number already counted
 * toward that limit. Items whose story id matches the story are marked, and a tap or drag never
 * toggles them. Image rows are CheckableItemView holders and header rows are GroupHolder.
 * bindLayout must run before drag or tap selection, since those paths use selectLayout and
 * recyclerView.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.imageload.ImageLoader;

import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.album.ImageSelection;
import app.album.ToolSettings;

import app.gallery.EntityTextHelper;
import app.gallery.TextFormatter;

import app.gallery.view.CheckableItemView;

import util.ToastUtils;

import com.lb.library.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends BaseImageAdapter implements SlidingSelectLayout.SelectCallback {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final Story story;
    private final ImageSelection selector;
    /**
     * Items already counted against the 100 limit. Each limit check adds this to the selector's
     * selected size, and it is passed on to the preview.
     */
    private int selectedCount;
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;

    public ImageSelectAdapter(BaseActivity activity, ImageSelection selector, Story story) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.story = story;
        this.selector = selector;
    }

    /**
     * A null selectLayout keeps any earlier one. A null recyclerView is looked up inside the
     * layout, so that case needs a layout given now or earlier.
     */
    public void bindLayout(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setSelectCallback(this);
            this.selector.attachLayout(this.selectLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.selectLayout.findViewById(ResourceIds.view_recyclerview);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Copies list into items and rebinds every row.
     */
    public void setData(List list, int selectedCount) {
        this.selectedCount = selectedCount;
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * For positions where isImageViewType is true, the height is the gallery_entity_margin
     * dimension plus the top and bottom decorations of the first visible child, taken as the same
     * for every row. Other positions are one grid cell: the RecyclerView width divided by the
     * effective column count, for example 1080 / 4 = 270 pixels.
     */
    @Override
    public int getItemHeight(RecyclerView recyclerView, int adapterPosition) {
        if (isImageViewType(adapterPosition)) {
            int childCount = recyclerView.getChildCount();
            int spaceHeight = 0;
            if (childCount > 0) {
                View view = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (view != null && layoutManager != null) {
                    spaceHeight = layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
                }
            }
            return (int) (activity.getResources().getDimension(DimenIds.gallery_entity_margin) + spaceHeight);
        }
        return recyclerView.getWidth() / ToolSettings.getInstance().getEffectiveCount();
    }

    /**
     * Stores the start position and sets the target state to the opposite of the start item's
     * current check, so a drag that begins on a checked item unchecks. If the start row is not
     * laid out or is not an image, selectTarget keeps the value from the previous drag.
     */
    @Override
    public void onSlideStart(int adapterPosition) {
        skipFirst = false;
        startPosition = adapterPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View view = layoutManager.findViewByPosition(adapterPosition);
        if (view != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            if (viewHolder instanceof ImageHolder) {
                selectTarget = !((ImageHolder) viewHolder).selectBox.isSelected();
            }
        }
    }
    /**
     * Drag state shared by onSlideStart and onSelectRange: the check state a drag applies and the
     * adapter position where it began.
     */
    private boolean selectTarget = false;
    private boolean skipFirst;
    private int startPosition;

    /**
     * Only rows currently laid out change; positions without a view are skipped. Each change goes
     * through setChecked, so story items and the 100 limit still apply.
     */
    @Override
    public void onSelectRange(int startPosition, int endPosition) {
        if (!selector.isSelectionMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        boolean selected = false;
        for (int i = Math.min(startPosition, endPosition); i <= Math.max(startPosition, endPosition); i++) {
            // items on the far side of the slide start, against the drag direction, get the opposite state
            if (i < this.startPosition) {
                // Example with a drag started at 10: a range from 10 to 14 sets 10 to 14 to the
                // target. A later range from 14 to 12 has start above end and sets 12 to 14 to the
                // opposite. A range from 10 to 7 sets 7 to 10 to the target.
                selected = startPosition < endPosition ? !selectTarget : selectTarget;
            } else if (i > this.startPosition) {
                selected =  startPosition > endPosition ? !selectTarget : selectTarget;
            } else {
                selected = selectTarget;
            }
            if (skipFirst && i == this.startPosition) {
                continue;
            }
            View view = layoutManager.findViewByPosition(i);
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                if (viewHolder instanceof ImageHolder) {
                    ((ImageHolder) viewHolder).setChecked(selected);
                }
            }
        }
        View view = layoutManager.findViewByPosition(endPosition);
        if (view != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            if (viewHolder instanceof ImageHolder) {
                ((ImageHolder) viewHolder).setChecked(selected);
            }
        }
    }

    @Override
    public void onSelectScroll(int i) {
    }

    @Override
    public void onSlideEnd() {
    }

    /**
     * The thumbnail is loaded into the CheckableItemView itself, so that view is what gets
     * cleared; header rows hold no image.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clearImage(activity, imageHolder.selectBox);
        }
    }

    /**
     * Any payload only re-reads the check state from the selector and keeps the loaded thumbnail.
     */
    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            if (payloads.isEmpty()) {
                imageHolder.bindImage((ImageEntity) this.items.get(pos));
            } else {
                imageHolder.updateCheckState();
            }
        }
    }

    /**
     * Binds GroupHolder rows. The "check" payload sent by ImageHolder.setChecked arrives here and
     * only recomputes the header checkbox.
     */
    @Override
    public void bindImageHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            if (payloads.isEmpty()) {
                groupHolder.bindGroup((ImageGroupEntity) this.items.get(pos));
            } else {
                groupHolder.updateCheck();
            }
        }
    }

    /**
     * Image rows inflate no layout: the CheckableItemView is the whole row.
     */
    @Override
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(new CheckableItemView(parent.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(this.inflater.inflate(LayoutIds.recycle_album_group_item, parent, false));
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements CheckableItemView.Listener {
        ImageEntity image;
        CheckableItemView selectBox;

        ImageHolder(View view) {
            super(view);
            this.selectBox = (CheckableItemView) view;
            this.selectBox.setListener(this);
        }

        /**
         * A long press turns on drag selection in selectLayout, so bindLayout must have set it.
         */
        @Override
        public void onItemLongClick(boolean b) {
            ImageSelectAdapter.this.selectLayout.setSlideEnabled(true);
        }

        /**
         * Outside selection mode, taps do nothing.
         */
        @Override
        public void onItemClick(boolean b) {
            if (!ImageSelectAdapter.this.selector.isSelectionMode()) {
                return;
            }
            // When the listener passes false, the tap plays the click effect, scrolls the grid to
            // this row if it has a position, and flips its check through setChecked.
            if (!b) {
                this.selectBox.playClickEffect();
                int adapterPos = getAdapterPosition();
                if (ImageSelectAdapter.this.recyclerView != null && adapterPos >= 0) {
                    ImageSelectAdapter.this.recyclerView.smoothScrollToPosition(adapterPos);
                }
                setChecked(!this.selectBox.isSelected());
                return;
            }
            // The activity must be a BasePreviewActivity. The preview gets all images, this item's
            // index among them, the shared selector and a new Story carrying only the story id and
            // selectedCount.
            List<ImageEntity> images = getImages();
            Story story = new Story();
            story.setId(ImageSelectAdapter.this.story.getId());
            story.setCount(ImageSelectAdapter.this.selectedCount);
            ((BasePreviewActivity) ImageSelectAdapter.this.activity).openPreviewAtWithGroup(images, images.indexOf(this.image), ImageSelectAdapter.this.selector, story);
        }

        void bindImage(ImageEntity entity) {
            this.image = entity;
            ImageLoader.loadImageThumb(ImageSelectAdapter.this.activity, entity, this.selectBox);
            // Images get an empty duration. Other entries show their formatted duration only below
            // 5 columns, so it is shown with 4 columns and hidden with 5.
            if (entity.isImage()) {
                this.selectBox.setDurationText("");
            } else {
                this.selectBox.setDurationText(TextFormatter.formatDuration(entity.getDuration()));
                this.selectBox.setDurationVisible(ToolSettings.getInstance().getEffectiveCount() < 5);
            }
            this.selectBox.setTypeText(EntityTextHelper.getTypeText(entity));
            this.selectBox.setMarked(entity.getStoryId() == ImageSelectAdapter.this.story.getId());
            updateCheckState();
        }

        void setChecked(boolean checked) {
            // Items already in the story keep their state whatever is asked.
            if (this.image.getStoryId() == ImageSelectAdapter.this.story.getId()) {
                return;
            }
            // Only checking is limited: with selectedCount 95 and 5 items in the selector, 95 + 5
            // = 100 reaches the limit and a toast is shown instead. Unchecking is never blocked by
            // the limit.
            if (checked && ImageSelectAdapter.this.selectedCount + ImageSelectAdapter.this.selector.getSelectedItems().size() >= 100) {
                ToastUtils.show(ImageSelectAdapter.this.activity, StringIds.select_limit_tip);
                return;
            }
            ImageSelectAdapter.this.selector.selectItem(this.image, checked);
            this.selectBox.setSelected(checked);
            int position = getAdapterPosition();
            // Example: for an image at adapter position 12 with index 3 in its group, the row
            // refreshed is 12 - 3 - 1 = 8, the one just before the group's first image.
            int offset = image.getIndexInGroup();
            // refresh the group header above this image
            ImageSelectAdapter.this.notifyItemChanged(position - offset - 1, "check");
            selectBox.setSelected(checked);
        }

        /**
         * Outside selection mode every image shows unchecked and cannot be checked, whatever the
         * selector holds.
         */
        void updateCheckState() {
            if (ImageSelectAdapter.this.selector.isSelectionMode()) {
                this.selectBox.setCheckable(true);
                this.selectBox.setSelected(ImageSelectAdapter.this.selector.isSelected(this.image));
                return;
            }
            this.selectBox.setCheckable(false);
            this.selectBox.setSelected(false);
        }
    }


    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageGroupEntity group;
        ColorImageView selectView;
        TextView nameView;

        GroupHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(ResourceIds.item_name);
            this.selectView = itemView.findViewById(ResourceIds.item_group_checkbox);
            this.selectView.setBackgroundView(itemView.findViewById(ResourceIds.item_group_checkbox_bg));
            this.selectView.setOnClickListener(this);
        }


        /**
         * True when every image in the group belongs to the story, and also for a group with no
         * images; updateCheck then hides the checkbox, since nothing in the group can be picked.
         */
        boolean isCoverOnly() {
            for (ImageEntity entity : (List<ImageEntity>) this.group.getImages()) {
                if (entity.getStoryId() != ImageSelectAdapter.this.story.getId()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Story items are skipped, so a group whose other images are all selected shows as
         * checked.
         */
        boolean isAllSelected() {
            for (ImageEntity entity : (List<ImageEntity>) this.group.getImages()) {
                if (entity.getStoryId() == ImageSelectAdapter.this.story.getId()) {
                    continue;
                }
                if (!ImageSelectAdapter.this.selector.isSelected(entity)) {
                    return false;
                }
            }
            return true;
        }

        void bindGroup(ImageGroupEntity entity) {
            this.group = entity;
            this.nameView.setText(entity.getTitle());
            updateCheck();
        }

        void updateCheck() {
            if (isCoverOnly()) {
                this.selectView.setVisibility(View.GONE);
                return;
            }
            this.selectView.setVisibility(View.VISIBLE);
            this.selectView.setSelected(isAllSelected());
        }

        @Override
        public void onClick(View view) {
            // The tap selects the group when its checkbox is unchecked and clears it otherwise.
            boolean selected = !this.selectView.isSelected();
            List<ImageEntity> selectedItems = ImageSelectAdapter.this.selector.getSelectedItems();
            int selectCount = selectedItems.size() + ImageSelectAdapter.this.selectedCount;
            if (!this.selectView.isSelected()) {
                if (selectCount >= 100) {
                    ToastUtils.show(ImageSelectAdapter.this.activity, StringIds.select_limit_tip);
                    return;
                }
            }
            // Works on a copy, so filtering and trimming never change the group's own list. When
            // selecting, story items and already selected items are dropped; when clearing, the
            // whole group is passed, story items included.
            List<ImageEntity> items = new ArrayList<>(this.group.getImages());
            if (!this.selectView.isSelected()) {
                CollectionUtils.removeIf(items, entity -> ((ImageEntity) entity).getStoryId() == ImageSelectAdapter.this.story.getId() || selectedItems.contains(entity));
            }
            if (items.isEmpty()) {
                return;
            }

            if (!this.selectView.isSelected()) {
                // Only as many items as fit under 100 are added: with 90 already counted and 15
                // candidates, the first 10 are kept.
                if (selectCount + items.size() > 100) {
                    items = items.subList(0, 100 - selectCount);
                }
            }
            ImageSelectAdapter.this.selector.updateSelection(items, selected);
            this.selectView.setSelected(selected);
            refresh();
        }

    }
}
