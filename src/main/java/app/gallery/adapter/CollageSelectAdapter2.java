/*
 * Shows a grid of candidate images for a collage and marks how often each one is already in the
 * selector's list. setItems supplies the list and triggers a full rebind. Each holder loads its
 * thumbnail and flag, then updateBadge counts the entries in selector.getItems() that share its
 * path. refreshChecks sends a "check" payload to every row, which bindPartial turns into a
 * badge-only update. Taps on the preview area open a preview of the whole list, and other taps
 * hand the image to the activity.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.ImageSelector;
import app.gallery.EntityTextHelper;
import app.imageload.ImageLoader;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class CollageSelectAdapter2 extends RecyclerView.Adapter {
    private final CollageSelectActivity activity;
    private final ImageSelector selector;
    /**
     * Null until setItems is called; getItemCount treats null as an empty list.
     */
    private List items;

    public CollageSelectAdapter2(CollageSelectActivity activity, ImageSelector selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Returns the position of the first element equal to entity, or -1. count starts at -1 and is
     * raised before each comparison, so a match on the first element returns 0.
     */
    public int indexOf(ImageEntity entity) {
        int count = -1;
        for (Object object : items) {
            count++;
            if (((ImageEntity) object).equals(entity)) {
                return count;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((CollageViewHolder) holder, pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
        // A non-empty payload list, such as the one refreshChecks sends, skips the thumbnail
        // reload.
        bindPartial((CollageViewHolder) holder, pos, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((CollageViewHolder) holder);
    }

    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItem(CollageViewHolder holder, int pos) {
        holder.bind((ImageEntity) items.get(pos));
    }

    public void bindPartial(CollageViewHolder holder, int pos, List payloads) {
        // With no payloads the base class falls back to the two-argument onBindViewHolder, so a
        // full bindItem runs.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, pos, payloads);
        } else {
            // Any payload only recounts the badge; the thumbnail and flag stay as they were bound.
            holder.updateBadge();
        }
    }

    @Override
    public CollageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollageViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_collage_select, parent, false));
    }

    public void recycleItem(CollageViewHolder holder) {
        // Clears the thumbnail load so a reused holder does not show the previous image.
        ImageLoader.clearImage(activity, holder.thumbView);
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class CollageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbView;
        private final ImageView flagView;
        private final LinearLayout badgeContainer;
        private final TextView countText;
        private final ImageView selectedIcon;
        private ImageEntity entity;

        public CollageViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(ResourceIds.collage_item_image);
            badgeContainer = view.findViewById(ResourceIds.collage_item_count_layout);
            countText = view.findViewById(ResourceIds.collage_item_count);
            selectedIcon = view.findViewById(ResourceIds.collage_item_check);
            flagView = view.findViewById(ResourceIds.collage_item_flag);
            view.findViewById(ResourceIds.collage_item_preview).setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder may have no adapter position, for example after its item is removed; the
            // click is then ignored because items cannot be indexed with it.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == ResourceIds.collage_item_preview) {
                // Passes the whole list and the current position, so the preview can page through
                // every candidate.
                activity.openCollagePreview(items, getAdapterPosition());
            } else {
                activity.onImageClick((ImageEntity) items.get(getAdapterPosition()));
            }
        }

        public void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadImageThumb(activity, entity, thumbView);
            flagView.setVisibility(EntityTextHelper.isFlagged(entity) ? View.VISIBLE : View.GONE);
            updateBadge();
        }

        /**
         * Needs bind to have set entity first. Compares paths rather than entity equality, so a
         * picture added to the selector twice counts as 2.
         */
        public int countDuplicates() {
            int count = 0;
            for (ImageEntity item : (List<ImageEntity>) selector.getItems()) {
                if (item.getPath().equals(entity.getPath())) {
                    count++;
                }
            }
            return count;
        }

        public void updateBadge() {
            int count = countDuplicates();
            // When repeats are allowed the badge shows the number; otherwise it shows only a check
            // icon.
            if (activity.allowsRepeats()) {
                countText.setVisibility(View.VISIBLE);
                selectedIcon.setVisibility(View.GONE);
                countText.setText(String.valueOf(count));
            } else {
                countText.setVisibility(View.GONE);
                selectedIcon.setVisibility(View.VISIBLE);
            }
            // A count of 0 hides the whole badge in both modes, so the number or icon appears only
            // for images already in the selector.
            if (count == 0) {
                badgeContainer.setVisibility(View.GONE);
            } else {
                badgeContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
