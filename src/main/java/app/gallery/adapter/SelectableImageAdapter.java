/*
 * Thumbnail grid of ImageEntity items with a selection mode kept in an ImageSelection. A long
 * press enters the mode and selects the pressed item, later taps toggle items, and drag gestures
 * reported by SlidingSelectLayout check a whole range. attachLayout must be called before any
 * sliding or range callback, because onSlideStart and onSelectRange use recyclerView without a
 * null check. Check state reaches the views either directly on visible holders or through
 * refreshChecks rebinds. Each cell also shows a favorite mark, a type icon for non-image items and
 * the days remaining in the keep period.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.ImageSelection;
import app.gallery.AppConfig;
import app.gallery.EntityTextHelper;
import app.imageload.ImageLoader;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectableImageAdapter extends RecyclerView.Adapter implements SlidingSelectLayout.SelectionCallback {

    private final BaseGalleryActivity activity;
    private final List items = new ArrayList<>();
    private final ImageSelection selection;
    /**
     * Set by attachLayout and null until then.
     */
    private RecyclerView recyclerView;
    private SlidingSelectLayout selectLayout;
    /**
     * Position where the current drag started.
     */
    private int anchorPosition;
    /**
     * State to give rows on the anchor's side of a drag, set at slide start to the inverse of the
     * anchor's current state.
     */
    private boolean anchorSelected = false;
    /**
     * True right after a long press enters selection mode. While it is set, onSelectRange leaves
     * the anchor row untouched so the pressed item stays selected; onSlideStart clears it.
     */
    private boolean longPressed;

    public SelectableImageAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selection = new ImageSelection();
    }

    public void exitSelectMode() {
        this.selection.setSelectionMode(false);
        // There is no payload overload of onBindViewHolder, so the "check" rebinds run bind in
        // full, which reapplies updateChecks.
        refreshChecks();
    }

    @Override
    public void onSelectRange(int startIndex, int endIndex) {
        int pos;
        boolean lastChecked = false;
        if (!this.selection.isSelectionMode()) {
            return;
        }
        // Only views currently laid out can be updated. Off-screen positions in the range keep
        // their stored state.
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int min = Math.min(startIndex, endIndex);
        int max = Math.max(startIndex, endIndex);
        for (pos = min; pos <= max; pos++) {
            boolean checked;
            // Rows on the far side of the anchor, against the drag direction, get the inverse
            // state. For example, with anchor 5, anchorSelected true, startIndex 3 and endIndex 8,
            // rows 3 and 4 become unchecked and rows 5 to 8 become checked. When startIndex equals
            // endIndex, every row gets anchorSelected.
            if (pos >= this.anchorPosition || startIndex >= endIndex) {
                if (pos <= this.anchorPosition || startIndex <= endIndex) {
                    checked = this.anchorSelected;
                } else {
                    checked = this.anchorSelected ? false : true;
                }
            } else {
                checked = this.anchorSelected ? false : true;
            }
            // Skips the anchor while a long press is still in effect.
            if (!this.longPressed || pos != this.anchorPosition) {
                View v = layoutManager.findViewByPosition(pos);
                if (v != null) {
                    RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(v);
                    if (holder instanceof SelectableImageHolder) {
                        ((SelectableImageHolder) holder).setChecked(checked);
                    }
                }
            }
            lastChecked = checked;
        }
        // After the loop, the view at endIndex receives the state computed for the last loop
        // position, max.
        View endView = layoutManager.findViewByPosition(endIndex);
        if (endView != null) {
            RecyclerView.ViewHolder endHolder = this.recyclerView.getChildViewHolder(endView);
            if (endHolder instanceof SelectableImageHolder) {
                ((SelectableImageHolder) endHolder).setChecked(lastChecked);
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int anchorPosition) {
        // A fresh drag stops protecting the long-pressed anchor.
        this.longPressed = false;
        this.anchorPosition = anchorPosition;

        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View v = layoutManager.findViewByPosition(anchorPosition);
            if (v != null) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(v);
                if (holder instanceof SelectableImageHolder) {
                    // If the anchor view is not on screen, anchorSelected keeps its previous
                    // value, which is false initially.
                    this.anchorSelected = !((SelectableImageHolder) holder).selectedView.isSelected();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onSelectScroll(int startIndex) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SelectableImageHolder) holder).bind((ImageEntity) this.items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the item's layout params resolve
        // correctly.
        return new SelectableImageHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupA.selectableImageItem, parent, false));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the image loaded into a recycled cell.
        if (holder instanceof SelectableImageHolder) {
            ImageLoader.clearImage(this.activity, ((SelectableImageHolder) holder).imageView);
        }
    }

    /**
     * Holds one grid cell. Image taps and preview-button taps both go to onClick, and only the
     * image accepts long presses.
     */
    class SelectableImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView checkIcon;
        ImageEntity entity;
        ClickAnimImageView imageView;
        TextView dateText;
        ImageView typeIcon;
        ImageView favIcon;
        ColorImageView selectedView;
        ImageView previewButton;

        SelectableImageHolder(View v) {
            super(v);
            this.imageView = v.findViewById(ResourceIds.itemImage);
            this.checkIcon = v.findViewById(ResourceIds.checkIcon);
            this.selectedView = v.findViewById(ResourceIds.selectView);
            this.selectedView.setTargetView(v.findViewById(ResourceIds.selectTarget));
            this.favIcon = v.findViewById(ResourceIds.favoriteIcon);
            this.previewButton = v.findViewById(ResourceIds.previewButton);
            this.typeIcon = v.findViewById(ResourceIds.typeIcon);
            this.dateText = v.findViewById(ResourceIds.dateText);
            this.previewButton.setOnClickListener(this);
            this.imageView.setOnClickListener(this);
            this.imageView.setOnLongClickListener(this);
        }

        /**
         * In selection mode the check icon, the overlay and the preview button are always visible.
         * The checked flag picks the drawable and the overlay's selected state.
         */
        private void setCheckVisual(boolean checked) {
            this.checkIcon.setVisibility(View.VISIBLE);
            this.checkIcon.setImageResource(checked ? DrawableIds.checkSelected : DrawableIds.checkUnselected);
            this.selectedView.setVisibility(View.VISIBLE);
            this.selectedView.setSelected(checked);
            this.previewButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (SelectableImageAdapter.this.selection.isSelectionMode()) {
                // The preview button opens the preview at the entity's index and passes the
                // current selection along. indexOf uses equals and gives -1 if the entity is
                // absent.
                if (v == this.previewButton) {
                    ((BasePreviewActivity) SelectableImageAdapter.this.activity).openPreviewAt(SelectableImageAdapter.this.items, SelectableImageAdapter.this.items.indexOf(this.entity), SelectableImageAdapter.this.selection);
                    return;
                }
                this.imageView.startClickAnim();
                int adapterPosition = getAdapterPosition();
                // The scroll is skipped when no RecyclerView is attached or the holder has no
                // position (-1).
                if (!(SelectableImageAdapter.this.recyclerView == null || adapterPosition < 0)) {
                    SelectableImageAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                }
                // The toggle reads the overlay view's selected state, not the ImageSelection.
                setChecked(!this.selectedView.isSelected());
                return;
            }
            ((BasePreviewActivity) SelectableImageAdapter.this.activity).openPreview(SelectableImageAdapter.this.items, SelectableImageAdapter.this.items.indexOf(this.entity), null);
        }

        @Override
        public boolean onLongClick(View v) {
            this.imageView.startClickAnim();
            // A long press during selection mode is consumed with no other effect.
            if (SelectableImageAdapter.this.selection.isSelectionMode()) {
                return true;
            }
            SelectableImageAdapter.this.selection.setSelectionMode(true);
            SelectableImageAdapter.this.longPressed = true;
            SelectableImageAdapter.this.selection.selectItem((ImageEntity) SelectableImageAdapter.this.items.get(getAdapterPosition()), true);
            SelectableImageAdapter.this.refreshChecks();
            int adapterPosition = getAdapterPosition();
            if (!(SelectableImageAdapter.this.recyclerView == null || adapterPosition < 0)) {
                // The scroll is posted 500 ms later rather than run immediately after the refresh.
                SelectableImageAdapter.this.recyclerView.postDelayed(
                        () -> SelectableImageAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition), 500L);
            }
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }

        public void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadImageThumb(SelectableImageAdapter.this.activity, entity, this.imageView);
            this.favIcon.setVisibility(EntityTextHelper.isFavorite(entity) ? View.VISIBLE : View.GONE);
            this.dateText.setText(SelectableImageAdapter.this.daysAgoText(entity.getTimestamp()));
            // INVISIBLE rather than GONE keeps the date text's space when keepDays is negative.
            this.dateText.setVisibility(AppConfig.keepDays < 0 ? View.INVISIBLE : View.VISIBLE);
            if (entity.isImage()) {
                this.typeIcon.setVisibility(View.GONE);
            } else {
                this.typeIcon.setVisibility(View.VISIBLE);
            }
            // Re-syncs the check visuals with the selection on every bind.
            updateChecks();
        }

        void setChecked(boolean checked) {
            // Records the new state in the selection before updating the visuals. The holder must
            // have a current adapter position for the lookup to succeed.
            SelectableImageAdapter.this.selection.selectItem((ImageEntity) SelectableImageAdapter.this.items.get(getAdapterPosition()), checked);
            this.selectedView.setSelected(checked);
            setCheckVisual(checked);
        }

        void updateChecks() {
            if (SelectableImageAdapter.this.selection.isSelectionMode()) {
                setCheckVisual(SelectableImageAdapter.this.selection.isSelected(this.entity));
                return;
            }
            // Outside selection mode, all three selection views are hidden.
            this.checkIcon.setVisibility(View.GONE);
            this.selectedView.setVisibility(View.GONE);
            this.previewButton.setVisibility(View.GONE);
        }
    }

    public void attachLayout(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setSelectionCallback(this);
            this.selection.setSlidingLayout(this.selectLayout);
        }
        if (recyclerView == null) {
            // When no RecyclerView is given, it is looked up inside selectLayout, so a layout must
            // have been supplied in this call or an earlier one.
            this.recyclerView = this.selectLayout.findViewById(ResourceIds.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public void setAllChecked(boolean checked) {
        // Checking or unchecking everything also enters selection mode if it is not already on.
        if (!this.selection.isSelectionMode()) {
            this.selection.setSelectionMode(true);
        }
        if (checked) {
            // Selects every current item.
            this.selection.setSelectedItems(this.items);
        } else {
            this.selection.clearSelection();
        }
        refreshChecks();
    }

    public int indexOf(ImageEntity entity) {
        return this.items.indexOf(entity);
    }

    public List getItems() {
        return this.items;
    }

    public ImageSelection getSelection() {
        return this.selection;
    }

    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setItemList(List list) {
        this.items.clear();
        this.items.addAll(list);
        // The selection is reconciled with the new list only while selection mode is on; otherwise
        // it is left untouched.
        if (this.selection.isSelectionMode()) {
            this.selection.retainSelected(list);
        }
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        this.selection.setSelectionMode(true);
        refreshChecks();
    }

    private String daysAgoText(long timeInMillis) {
        int remainingDays;
        // Whole days elapsed, using 86,400,000 ms per day and truncating. For example, an item 3.5
        // days old gives 3.
        int elapsedDays = (int) ((System.currentTimeMillis() - timeInMillis) / 86400000);
        int interval = AppConfig.keepDays;
        // 距离保留天数还剩的天数，已超出时为0
        if (elapsedDays >= interval) {
            remainingDays = 0;
        } else {
            // In this branch interval is greater than elapsedDays, so the difference is already
            // positive.
            remainingDays = Math.abs(interval - elapsedDays);
        }
        // Counts of 0 and 1 use the singular string, and 2 or more use the plural one.
        int stringId = remainingDays < 2 ? StringIds.dayCountOne : StringIds.dayCountMany;
        return this.activity.getString(stringId, String.valueOf(remainingDays));
    }
}
