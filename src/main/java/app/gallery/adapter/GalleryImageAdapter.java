/*
 * Shows a grid of group headers and image cells, backed by the inherited items list, and keeps a
 * shared ImageSelection in step with checks made by tapping, long-pressing and finger-sliding
 * across cells. A long-press on an image enters select mode. After that, taps toggle single
 * images, header checks toggle whole groups, and a slide reported by SlidingSelectLayout sets
 * every visible image between the start row and the current row. onSlideStart must run before
 * onSelectRange, because it records the anchor row and the state the slide applies. Binds with a
 * "check" payload only refresh check marks, while full binds also reload thumbnails and labels.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.imageload.ImageLoader;

import app.resources.DimenIds;
import resources.LayoutIds;
import resources.ViewIds;

import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.album.ToolSettings;

import app.gallery.EntityTextHelper;
import app.gallery.TextFormatter;

import widget.CheckableImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryImageAdapter extends BaseImageAdapter implements SlidingSelectLayout.SelectCallback {
    /**
     * Also serves as the context for loading thumbnails, and is cast to BasePreviewActivity when
     * an image is opened, so preview needs an activity of that type.
     */
    private final BaseGalleryActivity activity;
    /**
     * Adapter position where the current slide began; rows on either side of it get opposite
     * states in onSelectRange.
     */
    private int lastPosition;
    private RecyclerView recyclerView;
    private final ImageSelection selectionManager;
    private SlidingSelectLayout selectLayout;
    /**
     * State a slide applies on the anchor's side, set in onSlideStart to the opposite of the
     * anchor image's check at the moment the slide starts.
     */
    private boolean selectState = false;

    static ImageSelection selectionOf(GalleryImageAdapter adapter) {
        return adapter.selectionManager;
    }

    static RecyclerView recyclerOf(GalleryImageAdapter adapter) {
        return adapter.recyclerView;
    }

    /**
     * Group header row: shows the group title and, only in select mode, a check that is set when
     * every image of the group is selected.
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ColorImageView checkView;
        ImageGroupEntity group;
        TextView titleView;

        GroupViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ViewIds.group_title);
            this.checkView = view.findViewById(ViewIds.group_check);
            this.checkView.setLinkedView(view.findViewById(ViewIds.group_check_bg));
            this.checkView.setOnClickListener(this);
        }

        void bindGroup(ImageGroupEntity imageGroupEntity) {
            this.group = imageGroupEntity;
            this.titleView.setText(imageGroupEntity.getTitle());
            updateCheck();
        }

        @Override
        public void onClick(View view) {
            boolean isSelected = view.isSelected();
            if (!isSelected) {
                // Counts how many of the group's images are already selected, walking a copy of
                // the group's image list.
                ArrayList imagesCopy = new ArrayList(this.group.getImageList());
                int selectedCount = 0;
                Iterator it = imagesCopy.iterator();
                while (it.hasNext()) {
                    if (GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).isSelected((ImageEntity) it.next())) {
                        selectedCount++;
                    }
                }
                // Example: a group of 4 with 3 selected gives 3 + 1 >= 4, so all 4 are selected
                // and the check is set. A group of 1 always takes this branch, since 0 + 1 >= 1.
                if (selectedCount + 1 >= imagesCopy.size()) {
                    GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).selectAll(this.group.getImageList(), true);
                    this.checkView.setSelected(true);
                } else {
                    GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).select(this.group.getImageList().get(0), false);
                    GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).selectAll(this.group.getImageList().subList(1, this.group.getImageList().size()), true);
                    this.checkView.setSelected(false);
                }
            } else {
                // Header already checked: every image of the group is deselected.
                view.setSelected(false);
                GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).selectAll(this.group.getImageList(), false);
            }
            view.setSelected(isSelected);
            GalleryImageAdapter.this.refresh();
        }

        /**
         * Runs on full binds and on "check" payload binds, so a header can repaint its check
         * without its title being set again.
         */
        void updateCheck() {
            if (GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).isSelectMode()) {
                this.checkView.setVisibility(View.VISIBLE);
                this.checkView.setSelected(GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).isAllSelected(this.group.getImageList()));
                return;
            }
            this.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Image cell, built in code as a CheckableImageView that is both the item view and the source
     * of the click callbacks handled here.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder implements CheckableImageView.CheckableListener {
        ImageEntity image;
        CheckableImageView imageView;

        ImageViewHolder(View view) {
            super(view);
            this.imageView = (CheckableImageView) view;
            this.imageView.setListener(this);
        }

        void bindImage(ImageEntity imageEntity) {
            this.image = imageEntity;
            ImageLoader.loadImageThumb(activity, imageEntity, this.imageView);
            // Non-image entries show their formatted duration, while images clear it so a reused
            // view keeps no text from an earlier video.
            if (!this.image.isImage()) {
                this.imageView.setDurationText(TextFormatter.formatDuration(this.image.getDuration()));
            } else {
                this.imageView.setDurationText("");
            }
            this.imageView.setFavorite(imageEntity.isFavorite());
            this.imageView.setLabel(EntityTextHelper.getLabel(this.image));
            updateCheckState();
        }

        @Override
        public void onItemClick(boolean open) {
            if (open) {
                // The preview gets the flattened list from getImages, this image's index in that
                // list, and the same selection object this grid uses.
                List images = GalleryImageAdapter.this.getImages();
                ((BasePreviewActivity) GalleryImageAdapter.this.activity).openPreviewAt(images, images.indexOf(this.image), GalleryImageAdapter.this.selectionManager);
                return;
            }
            this.imageView.animateClick();
            // getAdapterPosition returns -1 when the holder has no current position, and scrolling
            // is skipped in that case.
            int adapterPosition = getAdapterPosition();
            if (GalleryImageAdapter.this.recyclerView != null && adapterPosition >= 0) {
                GalleryImageAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
            }
            setChecked(!this.imageView.isSelected());
        }

        /**
         * Writes one image's check into the selection and the view, then asks for a "check"
         * payload rebind of the header row. Example: an image at adapter position 7 with
         * indexInGroup 2 notifies position 7 - 2 - 1 = 4.
         */
        void setChecked(boolean checked) {
            GalleryImageAdapter.this.selectionManager.select(this.image, checked);
            this.imageView.setSelected(checked);
            // refresh the check state of this image's group header
            GalleryImageAdapter.this.notifyItemChanged((getAdapterPosition() - this.image.getIndexInGroup()) - 1, "check");
        }

        void updateCheckState() {
            // Details show only below 5 per row. The same effective count divides the list width
            // in getItemHeight, so 4 per row shows details and 5 does not.
            this.imageView.setShowDetails(ToolSettings.getInstance().getEffectiveCount() < 5);
            if (GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).isSelectMode()) {
                this.imageView.setCheckVisible(true);
                boolean selected = GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).isSelected(this.image);
                this.imageView.setSelected(selected);
                return;
            }
            // Outside select mode the check mark is hidden and cleared, whatever the selection
            // holds.
            this.imageView.setCheckVisible(false);
            this.imageView.setSelected(false);
        }

        private GalleryImageAdapter getOwner() {
            return GalleryImageAdapter.this;
        }

        /**
         * Long-press turns on slide selection. The first long-press enters select mode with this
         * image selected; later ones toggle the image like a tap does.
         */
        @Override
        public void onItemLongClick(boolean checked) {
            this.imageView.animateClick();
            GalleryImageAdapter.this.selectLayout.setSlideSelectEnabled(true);
            if (!GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).isSelectMode()) {
                GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).setSelectMode(true);
                GalleryImageAdapter.this.selectionOf(GalleryImageAdapter.this).select(this.image, true);
                GalleryImageAdapter.this.refresh();
                // The scroll is posted on the RecyclerView to run 500 ms later, using the position
                // read here.
                int adapterPosition = getAdapterPosition();
                if (GalleryImageAdapter.this.recyclerOf(GalleryImageAdapter.this) != null && adapterPosition >= 0) {
                    GalleryImageAdapter.this.recyclerOf(GalleryImageAdapter.this).postDelayed(() -> ImageViewHolder.this.getOwner().recyclerOf(getOwner()).smoothScrollToPosition(adapterPosition), 500);
                }
            } else {
                setChecked(!this.imageView.isSelected());
            }
        }
    }

    public GalleryImageAdapter(BaseGalleryActivity baseGalleryActivity) {
        this.activity = baseGalleryActivity;
        // Each adapter owns its own selection; getSelectionManager hands it out, and the preview
        // receives the same object.
        this.selectionManager = new selection.SelectionHelper();
    }

    /**
     * Keeps the items that are images with a nonzero indexInGroup, skipping group entries and
     * keeping their order. Example: [group, image index 0, image index 1] gives only the index-1
     * image.
     */
    private List collectImages() {
        List images = new ArrayList();
        for (int i = 0; i < this.items.size(); i++) {
            BaseImageEntity baseImageEntity = this.items.get(i);
            if (!baseImageEntity.isGroup()) {
                ImageEntity imageEntity = (ImageEntity) baseImageEntity;
                if (imageEntity.getIndexInGroup() != 0) {
                    images.add(imageEntity);
                }
            }
        }
        return images;
    }

    @Override
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(new CheckableImageView(viewGroup.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup viewGroup, int viewType) {
        return new GroupViewHolder(this.activity.getLayoutInflater().inflate(LayoutIds.item_image_group, viewGroup, false));
    }

    /**
     * Registers this adapter as the slide callback and hands the layout to the selection. With a
     * null recyclerView the list is looked up by id inside the select layout, so a layout must
     * already be set by this call or an earlier one.
     */
    public void setupLayout(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        if (slidingSelectLayout != null) {
            this.selectLayout = slidingSelectLayout;
            slidingSelectLayout.setSelectCallback(this);
            this.selectionManager.setSelectLayout(this.selectLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.selectLayout.findViewById(ViewIds.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Enters select mode if needed. With clear, the selection is emptied. Otherwise it is
     * replaced: by getImages when every collected image is already selected, else by the collected
     * images. All rows are then refreshed.
     */
    public void setSelectionMode(boolean clear) {
        if (!this.selectionManager.isSelectMode()) {
            this.selectionManager.setSelectMode(true);
        }
        if (!clear) {
            if (this.selectionManager.isAllSelected(collectImages())) {
                this.selectionManager.setSelection(getImages());
            } else {
                this.selectionManager.setSelection(collectImages());
            }
        } else {
            this.selectionManager.clearSelection();
        }
        refresh();
    }

    public ImageSelection getSelectionManager() {
        return this.selectionManager;
    }

    /**
     * Replaces all rows. In select mode the selection is synced with the new flattened images
     * before the full notify rebinds every row.
     */
    public void setImages(List list) {
        this.items.clear();
        this.items.addAll(list);
        if (this.selectionManager.isSelectMode()) {
            getSelectionManager().syncItems(getImages());
        }
        notifyDataSetChanged();
    }

    public void startSelecting() {
        this.selectionManager.setSelectMode(true);
        refresh();
    }

    public void stopSelecting() {
        this.selectionManager.setSelectMode(false);
        refresh();
    }

    /**
     * Applies a slide from row start to row end relative to the anchor lastPosition. Rows on the drag
     * side of the anchor get selectState, and rows behind it get the opposite.
     */
    @Override
    public void onSelectRange(int start, int end) {
        // Slides outside select mode change nothing.
        if (this.selectionManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                boolean checked = false;
                boolean endChecked = false;
                int min = Math.min(start, end);
                int max = Math.max(start, end);
                while (min <= max) {
                    // Example: anchor 10, selectState true, slide from 8 to 12. Rows 8 and 9
                    // become false and rows 10–12 become true. When start == end, every row gets
                    // selectState.
                    if (min < this.lastPosition && start < end) {
                        checked = !this.selectState;
                    } else if (min <= this.lastPosition || start <= end) {
                        checked = this.selectState;
                    } else {
                        checked = !this.selectState;
                    }
                    if (min == end) {
                        endChecked = checked;
                    }
                    // Only rows that are currently laid out change. Positions without a view, and
                    // header rows, are skipped, so rows scrolled off screen during a slide keep
                    // their state.
                    View view = layoutManager.findViewByPosition(min);
                    if (view != null) {
                        RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                        if (holder instanceof ImageViewHolder) {
                            ((ImageViewHolder) holder).setChecked(checked);
                        }
                    }
                    min++;
                }
                // Row end is set again using endChecked, the value computed for row end in the loop.
                View endView = layoutManager.findViewByPosition(end);
                if (endView != null) {
                    RecyclerView.ViewHolder endHolder = this.recyclerView.getChildViewHolder(endView);
                    if (endHolder instanceof ImageViewHolder) {
                        ((ImageViewHolder) endHolder).setChecked(endChecked);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int position) {
        if (this.selectionManager.isSelectMode()) {
            // The anchor is recorded only in select mode. If the anchor row has no view or is a
            // header, selectState keeps the value from the previous slide.
            this.lastPosition = position;
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                View view = layoutManager.findViewByPosition(position);
                if (view != null) {
                    RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                    if (holder instanceof ImageViewHolder) {
                        this.selectState = !((ImageViewHolder) holder).imageView.isSelected();
                    }
                }
            }
        }
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int viewType) {
        // Rows of this type get the group_title_height dimension plus the top and bottom
        // decoration heights of the first visible child, or no decoration when no child is laid
        // out.
        if (isImageViewType(viewType)) {
            int decorationHeight = 0;
            if (recyclerView.getChildCount() > 0) {
                View firstChild = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(firstChild == null || layoutManager == null)) {
                    decorationHeight = layoutManager.getTopDecorationHeight(firstChild) + layoutManager.getBottomDecorationHeight(firstChild);
                }
            }
            return (int) (((float) decorationHeight) + this.activity.getResources().getDimension(DimenIds.group_title_height));
        }
        // Other rows get the list width divided by the effective count: a 1080 px list at 4 per
        // row gives 270.
        return (recyclerView.getWidth() / ToolSettings.getInstance().getEffectiveCount());
    }

    @Override
    public void onSelectScroll(int position) {
    }

    @Override
    public List getImages() {
        // Flattens items into the image list that preview and setSelectionMode work on.
        return AlbumHelper.flattenImages(this.items);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Clears the thumbnail held by a recycled image cell; header rows hold none.
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            ImageLoader.clearImage(this.activity, imageViewHolder.imageView);
        }
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        // A non-empty payload, such as the "check" sent by setChecked, only updates the check
        // state and does not reload the thumbnail.
        if (payloads == null || payloads.isEmpty()) {
            imageViewHolder.bindImage((ImageEntity) this.items.get(position));
        } else {
            imageViewHolder.updateCheckState();
        }
    }

    @Override
    public void bindImageHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Header rows follow the same split: a full bind sets the title and the check, and a
        // payload bind redoes only the check.
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        if (payloads == null || payloads.isEmpty()) {
            groupViewHolder.bindGroup((ImageGroupEntity) this.items.get(position));
        } else {
            groupViewHolder.updateCheck();
        }
    }
}
