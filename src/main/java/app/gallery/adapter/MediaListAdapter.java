/*
 * Lists albums and images in one RecyclerView as two sections: an album header, one row per group,
 * an image header, then one cell per image, where a header and its rows appear only when that
 * section's list is not empty. setData replaces both lists and rebinds everything. Header rows are
 * built and bound through the base class's image-holder hooks, while groups and images go through
 * the default-holder hooks, which convert adapter positions back to list indices. editHelper holds
 * selected images and selectHelper selected groups; long presses switch both on, and a
 * SlidingSelectLayout drag marks a range of image cells through onSelectRange.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumSelectionManager;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.EntityTextHelper;
import app.gallery.MessageUtils;
import app.gallery.PrivacyState;
import app.gallery.StringUtils;
import app.gallery.TextFormatter;
import widget.CheckableImageView;
import app.imageload.ImageLoader;
import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import util.FileUtils;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.PressScaleListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends BaseSelectAdapter implements SlidingSelectLayout.SelectCallback {
    /**
     * Final and refilled in place by setData, so getImages hands out the same list object every
     * time.
     */
    private final List images = new ArrayList<>();
    /**
     * Stays null until setSlidingLayout receives a non-null layout; onItemLongClick uses it to
     * enable sliding.
     */
    private SlidingSelectLayout slidingLayout;

    public MediaListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.editHelper = new ImageSelection();
        this.selectHelper = new AlbumSelectionManager();
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType) {
        // The base class's image-holder hook serves the section headers here; groups and images
        // use createDefaultHolder.
        return new HeaderViewHolder(inflater.inflate(LayoutIds.item_section_header, parent, false));
    }

    public void setSlidingLayout(SlidingSelectLayout layout) {
        // A null layout is ignored and leaves any earlier layout in place.
        if (layout != null) {
            slidingLayout = layout;
            layout.setSelectCallback(this);
            editHelper.setSlidingLayout(layout);
        }
    }

    public void setData(List groups, List images) {
        albums.clear();
        albums.addAll(groups);
        this.images.clear();
        this.images.addAll(images);
        // The new images go to editHelper.retainSelected only while selection mode is on, and the
        // new groups go to selectHelper.updateList only while groups are selectable.
        if (editHelper.isSelectionMode()) {
            editHelper.retainSelected(this.images);
        }
        if (selectHelper.isSelectable()) {
            selectHelper.updateList(groups);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSelectRange(int start, int end) {
        if (!editHelper.isSelectionMode()) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return;
        }
        // Normalizes the range so the loop runs upward whichever way the finger moved.
        int low = Math.min(start, end);
        int high = Math.max(start, end);
        boolean checked = false;
        // anchorPosition holds the slide anchor from onSlideStart here. Dragging forward, positions
        // at or after the anchor get selectState and those before it get !selectState. Dragging backward,
        // positions at or before the anchor get selectState and those after it get !selectState.
        for (int i = low; i <= high; i++) {
            if (i < anchorPosition && start < end) {
                checked = !selectState;
            } else if (i <= anchorPosition || start <= end) {
                checked = selectState;
            } else {
                checked = !selectState;
            }
            // After a long press the anchor was already selected in onItemLongClick, so it is left
            // as it is instead of being set again.
            if (longPressed && i == anchorPosition) {
                continue;
            }
            // Only cells currently laid out are updated; positions with no view are skipped, and
            // header or group rows fail the instanceof check.
            View child = lm.findViewByPosition(i);
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder instanceof MediaListAdapter.ImageViewHolder) {
                    ((MediaListAdapter.ImageViewHolder) holder).setChecked(checked);
                }
            }
        }
        View child = lm.findViewByPosition(end);
        if (child != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof MediaListAdapter.ImageViewHolder) {
                ((MediaListAdapter.ImageViewHolder) holder).setChecked(checked);
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int index) {
        // A new slide clears the long-press flag, so the anchor takes part in this drag's ranges.
        longPressed = false;
        anchorPosition = index;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return;
        }
        View child = lm.findViewByPosition(index);
        if (child == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        if (holder instanceof MediaListAdapter.ImageViewHolder) {
            MediaListAdapter.ImageViewHolder imgHolder = (MediaListAdapter.ImageViewHolder) holder;
            // The drag applies the opposite of the anchor's current state: starting on a selected
            // cell deselects, starting on an unselected one selects. If the anchor has no view or
            // is not an image cell, selectState keeps its previous value.
            selectState = !imgHolder.checkableView.isSelected();
        }
    }

    @Override
    public int getItemCount() {
        int count;
        // Each non-empty section adds one header row. For example, 3 groups and 10 images give 4 +
        // 11 = 15 rows, and no groups with 10 images give 11.
        if (albums.isEmpty()) {
            count = 0;
        } else {
            count = albums.size() + 1;
        }
        if (!images.isEmpty()) {
            count += images.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemHeight(RecyclerView rv, int viewType) {
        if (isImageViewType(viewType)) {
            // A header type whose section is empty gets no height: type 3 when there are no
            // groups, type 2 when there are no images.
            if (viewType == 3 && albums.isEmpty() || viewType == 2 && images.isEmpty()) {
                return 0;
            }
            // Header height is the section_header_height dimension plus the top and bottom
            // decoration of the first child, or no decoration when nothing is laid out yet.
            int decoration = 0;
            if (rv.getChildCount() > 0) {
                View child = rv.getChildAt(0);
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (child != null && lm != null) {
                    decoration = lm.getTopDecorationHeight(child) + lm.getBottomDecorationHeight(child);
                }
            }
            return (int) (decoration + activity.getResources().getDimension(DimenIds.section_header_height));
        } else if (viewType == 1) {
            // Measures a freshly inflated album layout without constraints and adds the list width
            // divided by getEffectiveMode(); with a 1080 px list and a mode of 3 that is 360 plus
            // the measured height.
            View child = inflater.inflate(LayoutIds.item_album, null);
            child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return (rv.getWidth() / ToolSettings.getInstance().getEffectiveMode()) + child.getMeasuredHeight();
        } else {
            // Each image row is estimated at the list width divided by getEffectiveCount(), for
            // example 1080 / 4 = 270.
            return rv.getWidth() / ToolSettings.getInstance().getEffectiveCount();
        }
    }

    @Override
    public String getSectionLabel(int pos) {
        // Titles are returned only when both sections exist. Positions up to albums.size() cover
        // the album header and every group.
        if (albums.isEmpty() || images.isEmpty()) {
            return "";
        } else if (pos <= albums.size()) {
            return activity.getResources().getString(StringIds.section_albums);
        } else {
            return activity.getResources().getString(StringIds.section_images);
        }
    }

    @Override
    public void onSelectScroll(int pos) {
    }

    @Override
    public List getImages() {
        return images;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the image load for whichever holder type is being reused; header holders have
        // nothing to release.
        if (holder instanceof MediaListAdapter.GroupViewHolder) {
            MediaListAdapter.GroupViewHolder h = (MediaListAdapter.GroupViewHolder) holder;
            ImageLoader.clearImage(activity, h.coverView);
        } else if (holder instanceof MediaListAdapter.ImageViewHolder) {
            MediaListAdapter.ImageViewHolder imageHolder = (MediaListAdapter.ImageViewHolder) holder;
            ImageLoader.clearImage(activity, imageHolder.checkableView);
        }
    }

    @Override
    public int positionOf(ImageEntity entity) {
        // Skips the album header, the groups and the image header. For example, with 3 groups the
        // first image is at 5. Returns -1 when the entity is not in images.
        int offset = 0;
        if (!albums.isEmpty()) {
            offset++;
            offset += albums.size();
        }
        if (!images.isEmpty()) {
            offset++;
        }
        // pos starts at -1 and rises before each equals check, so a match on the first image
        // yields offset + 0.
        int pos = -1;
        for (Object object : images) {
            pos++;
            if (entity.equals((ImageEntity) object)) {
                return pos + offset;
            }
        }
        return -1;
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
        if (holder instanceof MediaListAdapter.GroupViewHolder) {
            MediaListAdapter.GroupViewHolder h = (MediaListAdapter.GroupViewHolder) holder;
            // Drops the album header at position 0 to index into albums.
            pos--;
            // Any payload refreshes only the check mark and skips reloading the cover.
            if (payloads != null && !payloads.isEmpty()) {
                h.refreshSelection();
                return;
            }
            GroupEntity entity = albums.get(pos);
            h.bindGroup(entity);
            return;
        }
        MediaListAdapter.ImageViewHolder iholder = (MediaListAdapter.ImageViewHolder) holder;
        pos -= 1;
        // With 3 groups, position 5 becomes 4 after the leading header, then 0 after the groups
        // and the image header, which is the first image. Without groups, position 1 maps to 0.
        if (!albums.isEmpty()) {
            // skip the group section and its following header
            pos -= albums.size() + 1;
        }
        if (payloads != null && !payloads.isEmpty()) {
            // Any payload, such as "check" from setChecked, refreshes only the selection state.
            iholder.refreshState();
        } else if (pos < images.size()) {
            ImageEntity entity = (ImageEntity) images.get(pos);
            iholder.bindImage(entity);
        }
    }

    @Override
    public void bindImageHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
        MediaListAdapter.HeaderViewHolder h = (MediaListAdapter.HeaderViewHolder) holder;
        // Position 0 is the album header only when groups exist; every other header, including
        // position 0 without groups, is the image header.
        if (!albums.isEmpty() && pos == 0) {
            h.titleView.setText(StringIds.section_albums);
        } else {
            h.titleView.setText(StringIds.section_images);
        }
        // Headers are hidden unless both sections are present, in line with getSectionLabel
        // returning an empty label in that case.
        PrivacyState.applyVisibility(h.itemView, albums.isEmpty() || images.isEmpty() ? View.GONE : View.VISIBLE);
        // The divider is hidden on the first row, so only a header lower in the list is separated
        // from the rows above it.
        h.divider.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent, int type) {
        if (type == 1) {
            return new MediaListAdapter.GroupViewHolder(inflater.inflate(LayoutIds.item_album, parent, false));
        } else {
            // The image cell is a CheckableImageView created in code without inflation, and
            // ImageViewHolder uses that view as its item view.
            return new MediaListAdapter.ImageViewHolder(new CheckableImageView(parent.getContext()));
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View divider;

        HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(ResourceIds.section_title);
            divider = view.findViewById(ResourceIds.section_divider);
        }
    }

    private class GroupViewHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, PressScaleListener {
        ClickAnimImageView coverView;
        TextView nameView;
        TextView countView;
        ColorImageView checkView;
        GroupEntity group;

        GroupViewHolder(View view) {
            super(view);
            checkView = view.findViewById(ResourceIds.album_check);
            checkView.setLinkedView(view.findViewById(ResourceIds.album_check_linked));
            coverView = view.findViewById(ResourceIds.album_cover);
            nameView = view.findViewById(ResourceIds.album_name);
            countView = view.findViewById(ResourceIds.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onPressCancel() {
            animateScale(false);
        }

        @Override
        public void onPressDown() {
            animateScale(true);
        }

        @Override
        public void onClick(View v) {
            coverView.playClickAnim();
            // Outside group selection, tapping a group opens it in AlbumPrivacyActivity instead of
            // toggling it.
            if (!selectHelper.isSelectable()) {
                AlbumPrivacyActivity.open(activity, group);
                return;
            }
            int pos = getAdapterPosition();
            View rv = recyclerView;
            if (rv != null && pos >= 0) {
                ((RecyclerView) rv).smoothScrollToPosition(pos);
            }
            // Toggles from the check view's current state, then refresh() updates the visible
            // rows.
            boolean selected = !checkView.isSelected();
            selectHelper.selectGroup(group, selected);
            refresh();
        }

        @Override
        public boolean onLongClick(View v) {
            coverView.playClickAnim();
            if (!recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }
            // Only a long press made while groups are not selectable turns on selection for groups
            // and images and selects this group; later long presses only try to start a drag.
            if (!selectHelper.isSelectable()) {
                selectHelper.setSelectable(true);
                if (!editHelper.isSelectionMode()) {
                    editHelper.setSelectionMode(true);
                }
                selectHelper.selectGroup(group, true);
                refresh();
                int pos = getAdapterPosition();
                View rv = recyclerView;
                if (rv != null && pos >= 0) {
                    // Scrolls 500 ms later to the position captured now, after refresh() has been
                    // requested.
                    rv.postDelayed(() -> recyclerView.smoothScrollToPosition(pos), 500);
                }
            }
            // Returning true consumes the long press, so the click listener does not also run.
            return true;
        }

        public void bindGroup(GroupEntity item) {
            ImageLoader.loadGroupThumbCached(activity, item, coverView);
            countView.setText(StringUtils.formatCount(item.getCount()));
            nameView.setText(item.getBucketName());
            group = item;
            refreshSelection();
        }

        void refreshSelection() {
            // The check mark is visible only while groups are selectable, and then mirrors
            // selectHelper.
            if (selectHelper.isSelectable()) {
                checkView.setVisibility(View.VISIBLE);
                boolean selected = selectHelper.isGroupSelected(group);
                checkView.setSelected(selected);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        public void animateScale(boolean down) {
            // Pressing grows the row to 105% over 100 ms; release or cancel returns it to 100%.
            float scale = down ? 1.05f : 1.0f;
            itemView.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements CheckableImageView.CheckableListener {
        CheckableImageView checkableView;
        ImageEntity entity;

        ImageViewHolder(View view) {
            super(view);
            checkableView = (CheckableImageView) view;
            checkableView.setListener(this);
        }

        @Override
        public void onItemLongClick(boolean pressed) {
            // Enables sliding on every long press, so slidingLayout must have been set through
            // setSlidingLayout first.
            checkableView.cancelPress();
            slidingLayout.setSlideEnabled(true);
            // The first long press enters selection mode, selects this image and sets longPressed
            // so onSelectRange leaves it alone; later long presses just toggle the cell.
            if (!editHelper.isSelectionMode()) {
                editHelper.setSelectionMode(true);
                if (!selectHelper.isSelectable()) {
                    selectHelper.setSelectable(true);
                }
                longPressed = true;
                editHelper.selectItem(entity, true);
                refresh();
                int pos = getAdapterPosition();
                View rv = recyclerView;
                if (rv != null && pos >= 0) {
                    ((RecyclerView) rv).postDelayed(() -> recyclerView.smoothScrollToPosition(pos), 500);
                }
            } else {
                setChecked(!checkableView.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean pressed) {
            if (editHelper.isSelectionMode()) {
                // In selection mode a pressed click opens the preview with editHelper attached,
                // and any other click scrolls to the cell and toggles it.
                if (pressed) {
                    ((BasePreviewActivity) activity).openPreviewAt(images, images.indexOf(entity), editHelper);
                } else {
                    checkableView.cancelPress();
                    int pos = getAdapterPosition();
                    View rv = recyclerView;
                    if (rv != null && pos >= 0) {
                        recyclerView.smoothScrollToPosition(pos);
                    }
                    setChecked(!checkableView.isSelected());
                }
            } else {
                // Outside selection mode the preview opens only when the path is non-empty and the
                // file exists; otherwise a not-found toast is shown.
                if (TextUtils.isEmpty(entity.getPath()) || !FileUtils.isExist(entity.getPath())) {
                    MessageUtils.showToast(activity, StringIds.file_not_found);
                } else {
                    ((BasePreviewActivity) activity).openPreview(images, images.indexOf(entity), null);
                }
            }
        }

        public void bindImage(ImageEntity item) {
            this.entity = item;
            ImageLoader.loadImageThumb(activity, entity, checkableView);
            // Placeholders get an empty label and their badge visibility is left unchanged. Other
            // images show their size, and the badge only when getEffectiveCount(), the column
            // divisor in getItemHeight, is below 5.
            if (!entity.isPlaceholder()) {
                checkableView.setLabel(TextFormatter.formatSize(entity.getSize()));
                checkableView.setBadgeVisible(ToolSettings.getInstance().getEffectiveCount() < 5);
            } else {
                checkableView.setLabel("");
            }
            checkableView.setInfo(entity.getInfo());
            checkableView.setFlagged(EntityTextHelper.isFlagged(item));
            refreshState();
        }

        void setChecked(boolean checked) {
            // Updates the selection helper and the view first, then posts a "check" payload for
            // this image's adapter position, so bindDefaultHolder refreshes its state without
            // reloading the thumbnail.
            editHelper.selectItem(entity, checked);
            checkableView.setSelected(checked);
            notifyItemChanged(positionOf(entity), "check");
        }

        void refreshState() {
            // Outside selection mode the cell is made non-checkable and shown unselected, whatever
            // editHelper still holds.
            if (editHelper.isSelectionMode()) {
                checkableView.setCheckable(true);
                boolean selected = editHelper.isSelected(entity);
                checkableView.setSelected(selected);
            } else {
                checkableView.setCheckable(false);
                checkableView.setSelected(false);
            }
        }
    }
}
