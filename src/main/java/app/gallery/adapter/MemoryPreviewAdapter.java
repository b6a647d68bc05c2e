/*
 * Pager adapter showing one large image per page from a list of ImageEntity items. setItems
 * replaces the list and calls notifyChanged. onCreateHolder inflates a page view, and onBindHolder
 * loads the image for the holder's position unless the activity is already destroyed. Tapping the
 * image asks a hosting MemoryPreviewActivity to toggle its controls.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.imageload.ImageLoader;
import app.pager.RecyclePagerAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class MemoryPreviewAdapter extends RecyclePagerAdapter {

    private final BaseActivity activity;
    private final List items = new ArrayList();

    public MemoryPreviewAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns false for every holder.
     */
    @Override
    public boolean canReuse(Holder holder) {
        return false;
    }

    @Override
    public void onBindHolder(Holder holder) {
        MemoryPreviewHolder previewHolder = (MemoryPreviewHolder) holder;
        // The item is looked up by the holder's own position, not by a position passed in.
        ImageEntity imageEntity = (ImageEntity) this.items.get(previewHolder.getPosition());
        // The image load is skipped once the activity is destroyed.
        if (!this.activity.isDestroyed()) {
            ImageLoader.loadImageSimple(this.activity, imageEntity, previewHolder.imageView);
        }
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int position) {
        // The page is inflated without a parent, so the root's XML layout params are not resolved
        // against one. The position argument is unused.
        return new MemoryPreviewHolder(LayoutInflater.from(this.activity).inflate(ResourceIdsGroupA.memoryPreviewItem, null));
    }

    public void setItems(List datas) {
        this.items.clear();
        this.items.addAll(datas);
        // notifyChanged comes from the pager base class and replaces a RecyclerView-style notify
        // call.
        notifyChanged();
    }

    private class MemoryPreviewHolder extends Holder implements View.OnClickListener {
        ImageView imageView;

        MemoryPreviewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(ResourceIds.previewImage);
            // Only the image view responds to taps.
            this.imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Under any other activity type, a tap does nothing.
            if (MemoryPreviewAdapter.this.activity instanceof MemoryPreviewActivity) {
                ((MemoryPreviewActivity) MemoryPreviewAdapter.this.activity).toggleControls();
            }
        }
    }
}
