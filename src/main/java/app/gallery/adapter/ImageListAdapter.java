/*
 * Displays a flat grid of image thumbnails from a private copy of the list given to setImages.
 * Each thumbnail is loaded through ImageLoader when its row is bound and cleared when the row is
 * recycled.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.imageload.ImageLoader;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnail grid. Clicks report the adapter position to this adapter's listener.
 */
public class ImageListAdapter extends HeaderFooterAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Filled only by setImages, which copies the caller's entries, so later edits to the caller's
     * list do not reach the adapter.
     */
    private final List items = new ArrayList();
    private final BaseActivity activity;
    /**
     * Per instance, so each adapter's holders report to the listener given to its own constructor.
     */
    public OnItemClickListener clickListener;

    public ImageListAdapter(BaseActivity activity, OnItemClickListener listener) {
        this.activity = activity;
        clickListener = listener;
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    @Override
    public void bindData(HeaderFooterAdapter.HeaderViewHolder viewHolder, int pos, List payloads) {
        PhotoHolder photoHolder = (PhotoHolder) viewHolder;
        ImageEntity entity = (ImageEntity) items.get(pos);
        // Once the activity is destroyed the row gets no new image. The entity is read before this
        // check, so pos must still be a valid index into items.
        if (this.activity.isDestroyed()) {
            return;
        }
        ImageLoader.loadImageSmall(this.activity, entity, photoHolder.imageView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder itemHolder) {
        recycleItemHolder((HeaderFooterAdapter.HeaderViewHolder) itemHolder);
    }

    @Override
    public HeaderFooterAdapter.HeaderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever viewType is.
        return new PhotoHolder(LayoutInflater.from(this.activity).inflate(LayoutIds.item_image_thumb, parent, false));
    }

    public void recycleItemHolder(HeaderFooterAdapter.HeaderViewHolder itemHolder) {
        if (itemHolder instanceof PhotoHolder) {
            PhotoHolder photoHolder = (PhotoHolder) itemHolder;
            ImageLoader.clearImage(this.activity, photoHolder.imageView);
        }
    }

    public void setImages(List images) {
        this.items.clear();
        this.items.addAll(images);
        notifyDataSetChanged();
    }

    private class PhotoHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
        ImageView imageView;

        public PhotoHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(ResourceIds.image_thumb);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener gets the raw adapter position. While the row has no current position
            // this is RecyclerView.NO_POSITION (-1), and it is neither checked nor converted to an
            // index into items here.
            OnItemClickListener listener = clickListener;
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
