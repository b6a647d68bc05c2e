/*
 * Shows the images currently held by the selector as a row of thumbnails, each with an action
 * button. The list is read from selector.getItems() once in the constructor, and every bind loads
 * the thumbnail for that index. A tap on the action button reports the holder's adapter position
 * back to selector.onItemClick, and holders also supply a press animation through PressAnimatable.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.ImageSelector;
import app.imageload.ImageLoader;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.PressAnimatable;

import java.util.List;

public class CollageTemplateAdapter extends RecyclerView.Adapter {
    private final CollageSelectActivity activity;
    private final ImageSelector selector;
    /**
     * Set once from the selector; a null list counts as empty in getItemCount.
     */
    private final List items;

    public CollageTemplateAdapter(CollageSelectActivity activity, ImageSelector selector) {
        this.activity = activity;
        this.selector = selector;
        this.items = selector.getItems();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public void bindItem(TemplateViewHolder holder, int pos) {
        ImageLoader.loadImageThumb(activity, (ImageEntity) items.get(pos), holder.thumbView);
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_collage_selected, parent, false));
    }

    public void releaseItem(TemplateViewHolder holder) {
        // Clears the thumbnail so a recycled holder does not keep showing a previous image.
        ImageLoader.clearImage(activity, holder.thumbView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        bindItem((TemplateViewHolder) holder, index);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseItem((TemplateViewHolder) holder);
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PressAnimatable {
        private final ImageView thumbView;

        public TemplateViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(ResourceIds.selected_item_image);
            // Only the action button listens for clicks; taps elsewhere on the item are not
            // handled here.
            view.findViewById(ResourceIds.selected_item_action).setOnClickListener(this);
        }

        @Override
        public void startPressAnimation() {
            AnimationSet set = new AnimationSet(true);
            // Grows to 110% in both axes around the view's center while the alpha animation fades
            // to 80%; both share the 200 ms duration set on the set.
            ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.8f);
            set.addAnimation(scaleAnim);
            set.addAnimation(alphaAnim);
            set.setDuration(200);
            // Keeps the enlarged, faded state after the animation ends until stopPressAnimation
            // clears it.
            set.setFillAfter(true);
            itemView.startAnimation(set);
        }

        @Override
        public void stopPressAnimation() {
            itemView.clearAnimation();
        }

        @Override
        public void onClick(View v) {
            // Reads the position at click time, so moves since binding are reflected.
            int pos = getAdapterPosition();
            selector.onItemClick(pos);
        }
    }
}
