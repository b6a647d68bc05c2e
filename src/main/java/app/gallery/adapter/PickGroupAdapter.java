/*
 * Lists album groups beneath an optional header, using HeaderFooterAdapter for the position
 * mapping. Each row shows the group cover, a private-path mark, a formatted count and the name. A
 * tap opens PickImageActivity for the group last bound to that row. Rows are bound only on full
 * binds; a partial update with payloads leaves the row as it is.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.album.AlbumHelper;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import app.imageload.ImageLoader;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import app.gallery.AppConfig;
import app.gallery.EntityTextHelper;
import app.gallery.StringUtils;

import java.util.List;

public class PickGroupAdapter extends HeaderFooterAdapter {
    private final BaseActivity activity;
    private List groups;

    public PickGroupAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, not the group, so it changes when groups are reordered.
        return (long) position;
    }

    @Override
    public int getDataCount() {
        // No list yet means no data rows.
        List list = this.groups;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void bindData(HeaderViewHolder headerViewHolder, int position, List payloads) {
        // The header holder has type 0 and is left alone; only other types are
        // PickGroupViewHolder.
        if (headerViewHolder.getItemViewType() != 0) {
            PickGroupViewHolder pickGroupViewHolder = (PickGroupViewHolder) headerViewHolder;
            // Any payload skips the rebind, keeping the row's current content.
            if (payloads != null && !payloads.isEmpty()) {
                return;
            }
            pickGroupViewHolder.bindGroup((GroupEntity) this.groups.get(position));
        }
    }

    @Override
    public HeaderViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the layout params declared on the
        // root view are applied.
        return new PickGroupViewHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupA.item_pick_group, viewGroup, false));
    }

    public void setGroups(List groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    private class PickGroupViewHolder extends HeaderViewHolder implements View.OnClickListener {
        /**
         * Set on each bind so the click opens the group currently shown.
         */
        GroupEntity group;
        ClickAnimImageView coverView;
        ImageView privateIcon;
        TextView nameView;
        TextView countView;

        PickGroupViewHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.group_cover);
            this.privateIcon = view.findViewById(ResourceIds.group_private_icon);
            this.nameView = view.findViewById(ResourceIds.group_name);
            this.countView = view.findViewById(ResourceIds.group_count);
            this.itemView.setOnClickListener(this);
        }

        void bindGroup(GroupEntity groupEntity) {
            ImageLoader.loadGroupThumbCached(activity, groupEntity, this.coverView);
            // The private mark needs the global flag, a non-system group and a path judged
            // private.
            boolean showPrivateIcon = AppConfig.showPrivateIcon && !AlbumHelper.isSystemGroup(groupEntity)
                    && EntityTextHelper.isPrivatePath(groupEntity.getPath());
            this.privateIcon.setVisibility(showPrivateIcon ? View.VISIBLE : View.GONE);
            this.countView.setText(StringUtils.formatCount(groupEntity.getCount()));
            this.nameView.setText(groupEntity.getBucketName());
            this.group = groupEntity;
        }

        @Override
        public void onClick(View view) {
            // The click animation starts before the group's image picker opens.
            this.coverView.startClickAnimation();
            PickImageActivity.start(activity, this.group);
        }
    }
}
