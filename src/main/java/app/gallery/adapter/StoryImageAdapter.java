/*
 * Shows the images of one Story in a grid, followed by a single add row that opens
 * MemoryAddActivity, and supports check selection and drag reordering. The adapter's own items
 * list holds the images; getDataCount adds one for the add row, which getItemViewType marks as
 * type 4. A long-press starts a drag through the ItemTouchHelper and, the first time, enters
 * select mode. Slides from SlidingSelectLayout then set checks across a range, with setChecked
 * enforcing the cover and 30-image rules. A drag move reorders items in memory, saves the new
 * order on a background executor, and then posts a StoryUpdateEvent on the UI thread.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.model.MainThreadEventBus;
import model.StoryUpdateEvent;
import app.gallery.db.DataManager;

import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.activity.MemoryManagerActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.SelectionAdapter;
import com.prisario.gallery.view.recyclerview.SelectionListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.imageload.ImageLoader;

import util.FileUtils;
import util.ToastUtils;

import resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import app.album.ImageSelection;
import app.album.ToolSettings;

import app.gallery.EntityTextHelper;
import app.gallery.MessageUtils;
import app.gallery.TextFormatter;

import widget.CheckableImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import executor.AppExecutors;

public class StoryImageAdapter extends HeaderFooterAdapter implements SelectionListener, SlidingSelectLayout.SelectCallback, SelectionAdapter {
    private final BaseActivity activity;
    /**
     * Set to true when a long-press enters select mode and back to false at each slide start;
     * onSelectRange skips the anchor row while it is true.
     */
    private boolean firstHidden;
    /**
     * Adapter position where the current slide began.
     */
    private int lastPosition;
    private final List items = new ArrayList();
    private GalleryRecyclerView recyclerView;
    private final ImageSelection selectionManager;
    private SlidingSelectLayout selectLayout;
    /**
     * State applied on the anchor's side of a slide: the opposite of the anchor's check at slide
     * start.
     */
    private boolean selectState = false;
    private final Story story;
    /**
     * When this is null, a long-press skips dragging.
     */
    private final ItemTouchHelper touchHelper;

    /**
     * Image cell: a CheckableImageView that also handles drag callbacks and touch-to-drag.
     */
    public class StoryImageViewHolder extends HeaderViewHolder implements CheckableImageView.CheckableListener, View.OnTouchListener, ItemDragListener {
        public ImageEntity image;
        public CheckableImageView imageView;

        StoryImageViewHolder(View view) {
            super(view);
            this.imageView = (CheckableImageView) view;
            this.imageView.setListener(this);
        }

        void bindImage(ImageEntity imageEntity) {
            this.image = imageEntity;
            ImageLoader.loadImageThumb(StoryImageAdapter.this.activity, imageEntity, this.imageView);
            // Non-image entries show their formatted duration, while images clear it so a reused
            // view keeps no old text.
            if (!this.image.isImage()) {
                this.imageView.setDurationText(TextFormatter.formatDuration(this.image.getDuration()));
            } else {
                this.imageView.setDurationText("");
            }
            this.imageView.setLabel(EntityTextHelper.getLabel(this.image));
            updateCheckState();
        }

        @Override
        public void onDragStart() {
            // Enlarges the cell to 1.05x while it is dragged and returns it to 1.0 on drop, over
            // 100 ms each way.
            animateScale(true, this.itemView);
        }

        @Override
        public void onDragEnd() {
            animateScale(false, this.itemView);
        }

        @Override
        public void onItemLongClick(boolean checked) {
            // A long-press starts a drag and also handles selection; the drag is not started while
            // the item animator is still running.
            if (StoryImageAdapter.this.touchHelper != null && !StoryImageAdapter.this.recyclerOf(StoryImageAdapter.this).getItemAnimator().isRunning()) {
                StoryImageAdapter.this.touchHelper.startDrag(this);
            }
            this.imageView.animateClick();
            // Only the long-press that enters select mode selects this image. Once in select mode,
            // a long-press only drags, unlike a tap, which toggles.
            if (!StoryImageAdapter.this.selectionOf(StoryImageAdapter.this).isSelectMode()) {
                StoryImageAdapter.this.selectionOf(StoryImageAdapter.this).setSelectMode(true);
                StoryImageAdapter.setFirstHidden(StoryImageAdapter.this,true);
                StoryImageAdapter.this.selectionOf(StoryImageAdapter.this).select(this.image, true);
                StoryImageAdapter.this.refreshChecks();
                int adapterPosition = getAdapterPosition();
                if (StoryImageAdapter.this.recyclerOf(StoryImageAdapter.this) != null && adapterPosition >= 0) {
                    // The scroll to this row is posted to run 500 ms later, using the position
                    // read just before.
                    StoryImageAdapter.this.recyclerOf(StoryImageAdapter.this).postDelayed(() -> StoryImageViewHolder.this.getOwner().recyclerOf(getOwner()).smoothScrollToPosition(adapterPosition), 500);
                }
            }
        }

        @Override
        public void onItemClick(boolean open){
            // A tap without open scrolls to this image and toggles its check.
            if (!open) {
                this.imageView.animateClick();
                int adapterPosition = getAdapterPosition();
                if (StoryImageAdapter.this.recyclerOf(StoryImageAdapter.this) != null && adapterPosition >= 0) {
                    StoryImageAdapter.this.recyclerOf(StoryImageAdapter.this).smoothScrollToPosition(adapterPosition);
                }
                setChecked(!this.imageView.isSelected());
            } else if (TextUtils.isEmpty(this.image.getPath()) || !FileUtils.exists(this.image.getPath())) {
                MessageUtils.showMessage(StoryImageAdapter.this.activity, StringIds.file_not_exist);
            } else {
                ((BasePreviewActivity) StoryImageAdapter.this.activity).openPreviewAtWithGroup(StoryImageAdapter.this.itemsOf(StoryImageAdapter.this), getAdapterPosition(), StoryImageAdapter.this.selectionOf(StoryImageAdapter.this), StoryImageAdapter.this.storyOf(StoryImageAdapter.this));
            }
        }

        /**
         * Applies one check change or refuses it with a toast. In MemoryManagerActivity,
         * unchecking the story's cover image is refused. Checking is refused once 30 images are
         * selected: with 29 selected a check goes through, making 30, and the next check shows
         * select_limit. Unchecking any other image always goes through.
         */
        void setChecked(boolean checked) {
            // the cover image cannot be deselected and at most 30 images can be selected
            if (checked || !(StoryImageAdapter.this.activity instanceof MemoryManagerActivity) || !this.image.getPath().equals(StoryImageAdapter.this.storyOf(StoryImageAdapter.this).getCoverPath())) {
                if (!checked || StoryImageAdapter.this.selectionOf(StoryImageAdapter.this).getSelectedItems().size() < 30) {
                    StoryImageAdapter.this.selectionOf(StoryImageAdapter.this).select(this.image, checked);
                    this.imageView.setSelected(checked);
                    // The row at adapter position minus indexInGroup minus one gets a "check"
                    // payload rebind; for example, position 7 with index 2 notifies row 4.
                    StoryImageAdapter.this.notifyItemChanged((getAdapterPosition() - this.image.getIndexInGroup()) - 1, "check");
                    return;
                }
                ToastUtils.showToast(StoryImageAdapter.this.activity, StringIds.select_limit);
                return;
            }
            ToastUtils.showToast(StoryImageAdapter.this.activity, StringIds.cannot_unselect_cover);
        }

        void updateCheckState() {
            // Details show only when ToolSettings gives fewer than 5 per row.
            this.imageView.setShowDetails(ToolSettings.getInstance().getEffectiveCount() < 5);
            if (StoryImageAdapter.this.selectionOf(StoryImageAdapter.this).isSelectMode()) {
                this.imageView.setCheckVisible(true);
                boolean selected = StoryImageAdapter.this.selectionOf(StoryImageAdapter.this).isSelected(this.image);
                this.imageView.setSelected(selected);
                return;
            }
            this.imageView.setCheckVisible(false);
            this.imageView.setSelected(false);
        }

        public void animateScale(boolean isDragging, View view) {
            float scale;
            if (isDragging) {
                scale = 1.05f;
            } else {
                scale = 1.0f;
            }
            view.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }

        private StoryImageAdapter getOwner() {
            return StoryImageAdapter.this;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN starts a drag and is consumed; every other action returns false and
            // is passed on.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (!StoryImageAdapter.this.recyclerOf(StoryImageAdapter.this).getItemAnimator().isRunning()) {
                StoryImageAdapter.this.touchHelper.startDrag(this);
            }
            return true;
        }
    }


    private class AddViewHolder extends HeaderViewHolder implements View.OnClickListener {
        ClickAnimImageView addButton;

        public AddViewHolder(View view) {
            super(view);
            this.addButton = view.findViewById(ViewIds.memory_add);
            this.addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            this.addButton.startClickAnim();
            // Opens the add screen for the story this adapter shows.
            MemoryAddActivity.start(StoryImageAdapter.this.activity, StoryImageAdapter.this.story);
        }
    }


    public StoryImageAdapter(BaseActivity baseActivity, Story story, ItemTouchHelper touchHelper, GalleryRecyclerView recyclerView) {
        this.activity = baseActivity;
        this.story = story;
        this.touchHelper = touchHelper;
        this.selectionManager = new ImageSelection();
        this.recyclerView = recyclerView;
    }

    /**
     * True for positions 0 through getItemCount() - 1.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Returns the first index whose item equals entity, compared with equals, or -1 when no item
     * matches or the list is empty.
     */
    public int indexOf(ImageEntity entity) {
        int i = -1;
        for (ImageEntity item : (List<ImageEntity>) this.items) {
            i++;
            if (item.equals(entity)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes what the
     * adapter holds.
     */
    public List getItems() {
        return this.items;
    }

    public ImageSelection getSelectionManager() {
        return this.selectionManager;
    }

    /**
     * Rebinds every row with the "check" payload, so only check marks refresh and thumbnails are
     * not reloaded.
     */
    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void releaseHolder(HeaderViewHolder viewHolder) {
        if (viewHolder instanceof StoryImageAdapter.StoryImageViewHolder) {
            StoryImageAdapter.StoryImageViewHolder holder = (StoryImageAdapter.StoryImageViewHolder) viewHolder;
            ImageLoader.clearImage(this.activity, holder.imageView);
        }
    }

    /**
     * Replaces the images. In select mode the selection is synced with the new list before every
     * row is rebound.
     */
    public void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
        if (this.selectionManager.isSelectMode()) {
            getSelectionManager().syncItems(list);
        }
        notifyDataSetChanged();
    }

    public void startSelecting() {
        this.selectionManager.setSelectMode(true);
        refreshChecks();
    }

    static Story storyOf(StoryImageAdapter adapter) {
        return adapter.story;
    }

    static void setFirstHidden(StoryImageAdapter adapter, boolean firstHidden) {
        adapter.firstHidden = firstHidden;
    }

    static BaseActivity activityOf(StoryImageAdapter adapter) {
        return adapter.activity;
    }

    static List itemsOf(StoryImageAdapter adapter) {
        return adapter.items;
    }

    static ItemTouchHelper touchHelperOf(StoryImageAdapter adapter) {
        return adapter.touchHelper;
    }

    static ImageSelection selectionOf(StoryImageAdapter adapter) {
        return adapter.selectionManager;
    }

    static GalleryRecyclerView recyclerOf(StoryImageAdapter adapter) {
        return adapter.recyclerView;
    }

    /**
     * Moves the item from fromPosition to toPosition through adjacent swaps, shifting the rows in between by one. For
     * example, [A,B,C,D] moved 0→2 gives [B,C,A,D].
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // isValidPosition allows the add row at items.size(), and the size checks exclude it, so a
        // move onto or from the add row changes nothing.
        if (isValidPosition(fromPosition) && isValidPosition(toPosition) && fromPosition < this.items.size() && toPosition < this.items.size()) {
            if (fromPosition < toPosition) {
                while (fromPosition < toPosition) {
                    int next = fromPosition + 1;
                    Collections.swap(this.items, fromPosition, next);
                    fromPosition = next;
                }
            } else if (fromPosition > toPosition) {
                while (fromPosition > toPosition) {
                    Collections.swap(this.items, fromPosition, fromPosition - 1);
                    fromPosition--;
                }
            }
            // The order is copied before the executor runs, so later moves on the UI thread cannot
            // change the list being saved.
            final List orderSnapshot = new ArrayList(this.items);
            AppExecutors.getExecutor().execute(() -> {
                DataManager.getInstance().updateImageOrder(orderSnapshot);
                // Once the save returns, the event and the check refresh run back on the UI
                // thread.
                activity.runOnUiThread(() -> {
                    MainThreadEventBus.getInstance().post(StoryUpdateEvent.create());
                    refreshChecks();
                });
            });
        }
    }

    @Override
    public void onSelectRange(int start, int end) {
        // Slides outside select mode change nothing.
        if (this.selectionManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                boolean checked = false;
                int min = Math.min(start, end);
                int max = Math.max(start, end);
                while (min <= max) {
                    if (min < this.lastPosition && start < end) {
                        checked = !this.selectState;
                    } else if (min <= this.lastPosition || start <= end) {
                        checked = this.selectState;
                    } else {
                        checked = !this.selectState;
                    }
                    // the image long-pressed to start selecting keeps its state
                    if (!this.firstHidden || min != this.lastPosition) {
                        // Only image rows that are laid out change; rows with no view and the add
                        // row are skipped.
                        View view = layoutManager.findViewByPosition(min);
                        if (view != null) {
                            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                            if (holder instanceof StoryImageAdapter.StoryImageViewHolder) {
                                ((StoryImageViewHolder) holder).setChecked(checked);
                            }
                        }
                    }
                    min++;
                }
                // Row end is set again using checked, the value computed for the last loop row (max).
                View endView = layoutManager.findViewByPosition(end);
                if (endView != null) {
                    RecyclerView.ViewHolder endHolder = this.recyclerView.getChildViewHolder(endView);
                    if (endHolder instanceof StoryImageAdapter.StoryImageViewHolder) {
                        ((StoryImageViewHolder) endHolder).setChecked(checked);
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
        // Unlike onSelectRange, this records the anchor whether or not select mode is on, and it
        // resets firstHidden. If the anchor has no image view, selectState keeps its previous
        // value.
        this.firstHidden = false;
        this.lastPosition = position;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(this.lastPosition);
            if (view != null) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if (holder instanceof StoryImageAdapter.StoryImageViewHolder) {
                    this.selectState = !((StoryImageViewHolder) holder).imageView.isSelected();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position items.size() is the trailing add row (type 4); all image rows are type 1.
        return position == this.items.size() ? 4 : 1;
    }

    @Override
    public String getSectionLabel(int position) {
        // Any exception while reading the title, such as the add row's position lying past the end
        // of the list, gives "" just like an empty title.
        if (!this.items.isEmpty()) {
            try {
                String title = ((ImageEntity) this.items.get(position)).getSectionTitle();
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    @Override
    public void onSelectScroll(int position) {
    }

    @Override
    protected int getDataCount() {
        // One more than the number of images, for the add row.
        return this.items.size() + 1;
    }

    @Override
    public void bindData(HeaderViewHolder viewHolder, int position, List payloads) {
        // Only image rows bind; the add row has nothing to update. A full bind loads the image,
        // and the check state is then set on every bind, with or without a payload.
        if (viewHolder instanceof StoryImageAdapter.StoryImageViewHolder) {
            StoryImageViewHolder holder = (StoryImageViewHolder) viewHolder;
            if (payloads == null || payloads.isEmpty()) {
                holder.bindImage((ImageEntity) this.items.get(position));
            }
            holder.updateCheckState();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the thumbnail of recycled image cells; the cast assumes every holder here is a
        // HeaderViewHolder.
        releaseHolder((HeaderViewHolder) holder);
    }

    @Override
    public HeaderViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 4 inflates the add row; every other type gets a new image cell.
        if (viewType == 4) {
            return new AddViewHolder(this.activity.getLayoutInflater().inflate(LayoutIds.item_memory_add, viewGroup, false));
        }
        return new StoryImageViewHolder(new CheckableImageView(viewGroup.getContext()));
    }

    public void setupLayout(SlidingSelectLayout slidingSelectLayout, GalleryRecyclerView recyclerView) {
        // Registers this adapter as the slide callback and hands the layout to the selection. With
        // a null recyclerView the list is found by id inside the select layout, which must already
        // be set.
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
}
