/*
 * Shows album groups as cards whose width follows the screen width and the column setting, and
 * opens a search screen for the tapped album. setItems stores the caller's list and redraws
 * everything. Each bind sizes the card and, without payloads, loads the group's thumbnail and name
 * into the holder, which keeps the group for its click handler.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imageload.ImageLoader;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import com.prisario.gallery.activity.SearchAlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import app.album.ToolSettings;

import util.ScreenUtils;

import java.util.List;

public class SearchAlbumAdapter extends MediaAdapterBase {

    /**
     * Holds the caller's list by reference, not a copy. It is null until setItems runs, and
     * getDataCount then reports 0.
     */
    private List groups;
    private final BaseActivity activity;

    public SearchAlbumAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Ids are plain positions, so an id follows the row, not the group shown in it.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getDataCount() {
        List list = this.groups;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Card width is the screen width divided by the column setting plus 0.5 in portrait or 1.5 in
     * landscape. For example, 1080 px with mode 3 in portrait gives 1080 / 3.5 = 308 px. Layout
     * params are reapplied only when the width changed, and this sizing runs even for payload
     * binds.
     */
    @Override
    public void bindData(BaseHolder baseHolder, int position, List payloads) {
        AlbumHolder albumHolder = (AlbumHolder) baseHolder;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) albumHolder.container.getLayoutParams();
        float effectiveMode = (float) ToolSettings.getInstance().getEffectiveMode();
        float extraColumns = ScreenUtils.isLandscape(this.activity) ? 1.5f : 0.5f;
        int itemWidth = (int) (ScreenUtils.getScreenWidth(this.activity) / (effectiveMode + extraColumns));
        if (layoutParams.width != itemWidth) {
            layoutParams.width = itemWidth;
            albumHolder.container.setLayoutParams(layoutParams);
        }
        if (payloads == null || payloads.isEmpty()) {
            albumHolder.bind((GroupEntity) this.groups.get(position));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((BaseHolder) holder);
    }

    @Override
    public BaseHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupA.itemSearchAlbum, viewGroup, false));
    }

    /**
     * Releases the thumbnail loaded into an album card so a recycled card does not keep it.
     */
    public void releaseHolder(BaseHolder baseHolder) {
        if (baseHolder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) baseHolder;
            ImageLoader.clearImage(this.activity, albumHolder.imageView);
        }
    }

    public void setItems(List groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private class AlbumHolder extends BaseHolder implements View.OnClickListener {
        GroupEntity group;
        LinearLayout container;
        ClickAnimImageView imageView;
        TextView nameText;

        AlbumHolder(View view) {
            super(view);
            this.container = view.findViewById(ResourceIds.albumContainer);
            this.imageView = view.findViewById(ResourceIds.albumImage);
            this.nameText = view.findViewById(ResourceIds.albumName);
            view.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupThumbCached(activity, groupEntity, imageView);
            this.nameText.setText(groupEntity.getBucketName());
            this.group = groupEntity;
        }

        /**
         * Opens the search screen for the group most recently bound to this holder.
         */
        @Override
        public void onClick(View view) {
            this.imageView.startClickAnimation();
            SearchAlbumImageActivity.openSearch(activity, this.group);
        }
    }
}
