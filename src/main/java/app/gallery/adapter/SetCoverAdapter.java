/*
 * Shows media thumbnails and text label rows on the default and image holder split of
 * BaseImageAdapter. Default holders are CheckableImageView thumbnails; image holders are inflated
 * label rows. Tapping a thumbnail sets it as the cover in SetCoverActivity, or otherwise returns
 * it as a result through ImageOperations. setItems replaces the contents of the inherited items
 * list. getItemHeight gives label rows a fixed dimension plus decoration, and thumbnails a column
 * width.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.ToolSettings;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.imageload.ImageLoader;

import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import app.gallery.EntityTextHelper;
import app.gallery.ImageOperations;
import app.gallery.TextFormatter;

import widget.CheckableImageView;

import java.util.List;

public class SetCoverAdapter extends BaseImageAdapter {
    private final BaseActivity activity;

    public SetCoverAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position, List list) {
        ((CoverViewHolder) holder).bindCover((ImageEntity) items.get(position));
    }

    @Override
    public void bindImageHolder(RecyclerView.ViewHolder holder, int position, List list) {
        LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
        // Any payload leaves the label as it is; only a full bind sets the text.
        if (list != null && !list.isEmpty()) {
            return;
        }
        labelViewHolder.bindLabel((BaseImageEntity) items.get(position));
    }

    public void setItems(List list) {
        // Clears then copies into the inherited items, so the adapter keeps its own list rather
        // than the caller's.
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int position) {
        // For label rows, the height is cover_label_height plus the top and bottom decoration of
        // the first child on screen. width holds that decoration height and stays 0 when there are
        // no children.
        if (isImageViewType(position)) {
            int width = 0;
            if (recyclerView.getChildCount() <= 0) {
                return (int) (width + this.activity.getResources().getDimension(DimenIds.cover_label_height));
            }
            View childAt = recyclerView.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(childAt == null || layoutManager == null)) {
                width = layoutManager.getTopDecorationHeight(childAt) + layoutManager.getBottomDecorationHeight(childAt);
            }
            return (int) (width + this.activity.getResources().getDimension(DimenIds.cover_label_height));
        }
        // A thumbnail is square at one column's width. A 1080-pixel-wide list with 4 columns gives
        // 270, using integer division.
        return recyclerView.getWidth() / ToolSettings.getInstance().getEffectiveCount();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only thumbnails hold a loaded image to clear; label rows are left as they are.
        if (holder instanceof SetCoverAdapter.CoverViewHolder) {
            CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
            ImageLoader.clearImage(activity, coverViewHolder.imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup viewGroup, int viewType) {
        // The thumbnail view is created in code with no layout file, and the holder casts it back.
        return new CoverViewHolder(new CheckableImageView(viewGroup.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup viewGroup, int viewType) {
        return new LabelViewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.item_cover_label, viewGroup, false));
    }

    private static class LabelViewHolder extends RecyclerView.ViewHolder {
        BaseImageEntity entity;
        TextView labelView;

        LabelViewHolder(View view) {
            super(view);
            this.labelView = view.findViewById(ResourceIds.cover_label);
        }

        void bindLabel(BaseImageEntity entity) {
            this.entity = entity;
            this.labelView.setText(entity.getLabel());
        }
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder implements CheckableImageView.CheckableListener {
        CheckableImageView imageView;
        ImageEntity entity;

        CoverViewHolder(View view) {
            super(view);
            this.imageView = (CheckableImageView) view;
            this.imageView.setListener(this);
        }

        @Override
        public void onItemLongClick(boolean checked) {
        }

        @Override
        public void onItemClick(boolean selected) {
            this.imageView.startClickAnimation();
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).setCover(this.entity);
            } else {
                ImageOperations.returnImageResult(activity, this.entity);
            }
        }

        void bindCover(ImageEntity imageEntity) {
            this.entity = imageEntity;
            ImageLoader.loadImageThumb(activity, imageEntity, this.imageView);
            // A video shows its duration, visible only with fewer than 5 columns. Images set empty
            // text so a reused view drops a previous duration.
            if (!imageEntity.isImage()) {
                this.imageView.setDurationText(TextFormatter.formatDuration(imageEntity.getDuration()));
                this.imageView.setDurationVisible(ToolSettings.getInstance().getEffectiveCount() < 5);
            } else {
                this.imageView.setDurationText("");
            }
            // Set on every bind so a reused view does not keep another item's GIF mark.
            this.imageView.setGif(EntityTextHelper.isGif(imageEntity));
        }
    }

}
