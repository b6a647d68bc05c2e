/*
 * Lists album groups, one row each, showing a cover, pin marks, a private-path mark, the name and
 * a photo count; a tap passes the group to the activity's onGroupSelected. setGroups swaps in a
 * new list and redraws every row, and getItemCount treats a missing list as empty. When a row is
 * recycled, its cover is cleared through ImageLoader so the reused view does not hold the previous
 * image.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import app.imageload.ImageLoader;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import app.gallery.AppConfig;
import app.gallery.EntityTextHelper;

import java.util.List;

public class CollageSelectAdapter extends RecyclerView.Adapter {
    private final CollageSelectActivity activity;
    /**
     * Null until setGroups is called. The row click handler also reads it, by adapter position.
     */
    private List groups;

    public CollageSelectAdapter(CollageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        List list = this.groups;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public void bindGroup(GroupViewHolder groupViewHolder, int position) {
        groupViewHolder.bindEntity((GroupEntity) this.groups.get(position));
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the root view's layout params apply.
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupA.item_collage_group, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseGroup((GroupViewHolder) holder);
    }

    public void releaseGroup(GroupViewHolder groupViewHolder) {
        ImageLoader.clearImage(this.activity, groupViewHolder.coverView);
    }


    /**
     * Keeps a reference to the given list, not a copy, so later changes to it only show after
     * another notify.
     */
    public void setGroups(List groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView coverView;
        ImageView pinIcon;
        ColorImageView pinColorView;
        ImageView privateIcon;
        TextView nameView;
        TextView countView;

        public GroupViewHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.collage_group_cover);
            this.pinIcon = view.findViewById(ResourceIds.group_pin);
            this.pinColorView = view.findViewById(ResourceIds.group_pin_color);
            this.privateIcon = view.findViewById(ResourceIds.group_private_icon);
            this.nameView = view.findViewById(ResourceIds.collage_group_name);
            this.countView = view.findViewById(ResourceIds.collage_group_count);
            view.setOnClickListener(this);
        }

        public void bindEntity(GroupEntity groupEntity) {
            int visibility;
            // The pin icon and its colour view always share one visibility, both taken from
            // isPin().
            this.pinIcon.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
            if (groupEntity.isPin()) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            this.pinColorView.setVisibility(visibility);
            // The private mark needs all three: the global flag on, a group that is not a system
            // group, and a path judged private.
            boolean showPrivateIcon = AppConfig.showPrivateIcon && !AlbumHelper.isSystemGroup(groupEntity)
                    && EntityTextHelper.isPrivatePath(groupEntity.getPath());
            this.privateIcon.setVisibility(showPrivateIcon ? View.VISIBLE : View.GONE);
            ImageLoader.loadGroupThumbCached(activity, groupEntity, this.coverView);
            this.nameView.setText(groupEntity.getBucketName());
            // The count goes into the photo_count string resource as its format argument.
            this.countView.setText(activity.getResources().getString(StringIds.photo_count, Integer.valueOf(groupEntity.getCount())));
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is returned while the row is being removed or a layout is pending.
            // Returning early avoids calling groups.get(-1).
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            activity.onGroupSelected((GroupEntity) groups.get(position));
        }
    }
}
