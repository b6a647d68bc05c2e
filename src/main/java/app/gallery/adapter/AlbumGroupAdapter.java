/*
 * Shows a list of album groups in one of four row layouts and forwards taps to whichever of three
 * host activities created it. getItemViewType picks the layout from whether the entry's isGroup()
 * is true and whether ToolSettings is in single mode. createItemViewHolder inflates the matching
 * holder, and bindData fills it from the groups list installed by setGroups. Plain entries report
 * a tap by adapter position to onAlbumClicked, addEntity or addToAlbum; group entries report the
 * group they were bound to, to onGroupClicked, removeEntity or removeFromAlbum. A non-empty
 * payload refreshes only the pin icons of group rows and leaves plain rows as they are.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;

import app.imageload.ImageLoader;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.album.AlbumHelper;
import app.album.ToolSettings;

import app.gallery.AppConfig;
import app.gallery.StringUtils;

import ui.ViewTint;

import util.DensityUtil;
import util.FileUtils;

import java.util.List;

public class AlbumGroupAdapter extends HeaderFooterAdapter {
    private final int mode;
    private final BaseActivity activity;
    /**
     * Held by reference from setGroups, not copied, so later changes to the caller's list show up
     * here; the pos values in bindData and the click handlers index straight into it.
     */
    private List groups;
    /**
     * Stored by setGroups and only handed back through getOtherGroups; no binding code here reads
     * it.
     */
    private List coverAlbums;

    public AlbumGroupAdapter(BaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * The id is just the position, so a group moved to another index gets another id, and a
     * different group at the same index keeps the old one.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Entries whose isGroup() is true get 5, or 7 in single mode; all other entries get 1, or 6 in
     * single mode. Example: a plain entry in single mode yields 6, which createItemViewHolder
     * turns into a GroupListHolder.
     */
    @Override
    public int getItemViewType(int pos) {
        if (((GroupEntity) groups.get(pos)).isGroup()) {
            return ToolSettings.getInstance().isSingleMode() ? 7 : 5;
        }
        return ToolSettings.getInstance().isSingleMode() ? 6 : 1;
    }

    /**
     * Before setGroups runs, or after it is given null, the adapter reports no data rows.
     */
    @Override
    public int getDataCount() {
        return this.groups != null ? this.groups.size() : 0;
    }


    @Override
    public void bindData(HeaderFooterAdapter.HeaderViewHolder viewHolder, int pos, List payloads) {
        // A holder reporting view type 0 is left unbound; the types this class builds are 1, 5, 6
        // and 7.
        if (viewHolder.getItemViewType() == 0) {
            return;
        }
        if (viewHolder instanceof GroupSimpleHolder) {
            GroupSimpleHolder groupSimpleHolder = (GroupSimpleHolder) viewHolder;
            // Plain rows have no partial update, so any payload leaves the row showing whatever it
            // last bound.
            if (payloads != null && !payloads.isEmpty()) {
                return;
            }
            groupSimpleHolder.bindGroup((GroupEntity) this.groups.get(pos));
        } else if (viewHolder instanceof GroupListHolder) {
            GroupListHolder itemHolder = (GroupListHolder) viewHolder;
            if (payloads != null && !payloads.isEmpty()) {
                return;
            }
            itemHolder.bindGroup((GroupEntity) this.groups.get(pos));
        } else if (viewHolder instanceof GroupCoverPinHolder) {
            GroupCoverPinHolder pinHolder = (GroupCoverPinHolder) viewHolder;
            // A full bind replaces covers, pin and name; a payload bind only re-reads isPin() from
            // the group bound earlier, so a full bind must already have run on this holder.
            if (payloads == null || payloads.isEmpty()) {
                pinHolder.bindGroup((GroupEntity) this.groups.get(pos));
            } else {
                pinHolder.updatePin();
            }
        } else if (viewHolder instanceof GroupCoverHolder) {
            GroupCoverHolder coverHolder = (GroupCoverHolder) viewHolder;
            if (payloads == null || payloads.isEmpty()) {
                coverHolder.bindGroup((GroupEntity) this.groups.get(pos));
            } else {
                coverHolder.updatePin();
            }
        }
    }

    /**
     * Only a GroupSimpleHolder has its cover image cleared; recycleGroupHolder does nothing for
     * the other holder types.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        recycleGroupHolder((HeaderFooterAdapter.HeaderViewHolder) viewHolder);
    }

    @Override
    public HeaderFooterAdapter.HeaderViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than 7, 5 or 6 falls through to GroupSimpleHolder, which is what type 1
        // gets.
        if (viewType == 7) {
            return new GroupCoverHolder(this.activity.getLayoutInflater().inflate(LayoutIds.recycle_group_item_cover_single, viewGroup, false));
        }
        if (viewType == 5) {
            return new GroupCoverPinHolder(this.activity.getLayoutInflater().inflate(LayoutIds.gallery_list_view_item_cover_pin, viewGroup, false));
        }
        if (viewType == 6) {
            return new GroupListHolder(this.activity.getLayoutInflater().inflate(LayoutIds.gallery_list_view_item_simple, viewGroup, false));
        }
        return new GroupSimpleHolder(this.activity.getLayoutInflater().inflate(LayoutIds.gallery_list_view_item_simple_single, viewGroup, false));
    }

    public List getOtherGroups() {
        return this.coverAlbums;
    }

    /**
     * Being public, this can also be called outside onViewRecycled.
     */
    public void recycleGroupHolder(HeaderFooterAdapter.HeaderViewHolder itemHolder) {
        if (itemHolder instanceof GroupSimpleHolder) {
            GroupSimpleHolder holder = (GroupSimpleHolder) itemHolder;
            ImageLoader.clearImage(activity, holder.coverImage);
        }
    }

    public void setGroups(List groups, List coverAlbums) {
        this.groups = groups;
        this.coverAlbums = coverAlbums;
        // Rebinds every row, since no difference between the old and new lists is worked out.
        notifyDataSetChanged();
    }


    /**
     * Row for a plain entry outside single mode. Only the cover image is clickable, not the whole
     * row.
     */
    private class GroupSimpleHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
        GroupEntity group;
        ImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinView;
        TextView nameView;
        TextView countView;
        ImageView videoIcon;

        GroupSimpleHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(ResourceIds.item_simple_cover_iv);
            this.pinIcon = view.findViewById(ResourceIds.album_pin_icon_img);
            this.pinView = view.findViewById(ResourceIds.pin_icon);
            this.nameView = view.findViewById(ResourceIds.item_simple_title_tv);
            this.countView = view.findViewById(ResourceIds.item_simple_count_tv);
            this.videoIcon = view.findViewById(ResourceIds.item_video_icon);
            this.coverImage.setOnClickListener(this);
        }

        public void bindGroup(GroupEntity group) {
            ImageLoader.loadGroupThumbCached(AlbumGroupAdapter.this.activity, group, this.coverImage);
            this.pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            this.pinView.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            // The video icon needs all three conditions: the global switch on, the entry not a
            // special album, and FileUtils.isFlaggedPath true for its path.
            this.videoIcon.setVisibility(AppConfig.videoIconEnabled && !AlbumHelper.isSpecialAlbum(group) && FileUtils.isFlaggedPath(group.getPath()) ? View.VISIBLE : View.GONE);
            this.countView.setText(StringUtils.formatCount(group.getCount()));
            this.nameView.setText(group.getBucketName());
            // The stored group is not what a tap reports; onClick reads groups at the current
            // adapter position instead.
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            // With NO_POSITION there is no current index into groups to read, as when the row is
            // leaving or the data changed before layout caught up.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The activity must be one of the three types: anything that is neither of the first
            // two is cast to AddSelectPictureActivity.
            if (AlbumGroupAdapter.this.activity instanceof AddSelectPrivacyActivity) {
                ((AddSelectPrivacyActivity) AlbumGroupAdapter.this.activity).onAlbumClicked((GroupEntity) groups.get(getAdapterPosition()));
            } else if (AlbumGroupAdapter.this.activity instanceof MemoryAddActivity) {
                ((MemoryAddActivity) AlbumGroupAdapter.this.activity).addEntity((GroupEntity) groups.get(getAdapterPosition()));
            } else {
                ((AddSelectPictureActivity) AlbumGroupAdapter.this.activity).addToAlbum((GroupEntity) groups.get(getAdapterPosition()));
            }
        }
    }


    /**
     * Row for a plain entry in single mode; the whole row takes taps.
     */
    private class GroupListHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
        GroupEntity group;
        AppCompatImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinView;
        ImageView videoIcon;
        TextView nameView;
        TextView countView;

        GroupListHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(ResourceIds.item_simple_cover_iv);
            this.pinIcon = view.findViewById(ResourceIds.album_pin_icon_img);
            this.pinView = view.findViewById(ResourceIds.pin_icon);
            this.videoIcon = view.findViewById(ResourceIds.item_video_icon);
            this.nameView = view.findViewById(ResourceIds.item_simple_title_tv);
            this.countView = view.findViewById(ResourceIds.item_simple_count_tv);
            this.itemView.setOnClickListener(this);
        }

        public void bindGroup(GroupEntity group) {
            // Set first because updateIcons reads this.group rather than the argument.
            this.group = group;
            // Background and scale type are reapplied on every bind, so a reused view has them
            // before the thumbnail load starts.
            this.coverImage.setBackgroundResource(DrawableIds.album_cover_background);
            this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadGroupThumbCached(AlbumGroupAdapter.this.activity, group, this.coverImage);
            updateIcons();
            this.nameView.setText(group.getBucketName());
            this.countView.setText(StringUtils.formatCount(group.getCount()));
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Same dispatch as GroupSimpleHolder: the tapped entry is looked up by current
            // position, and the same three activity types are accepted.
            if (activity instanceof AddSelectPrivacyActivity) {
                ((AddSelectPrivacyActivity) activity).onAlbumClicked((GroupEntity) groups.get(getAdapterPosition()));
            } else if (activity instanceof MemoryAddActivity) {
                ((MemoryAddActivity) activity).addEntity((GroupEntity) groups.get(getAdapterPosition()));
            } else {
                ((AddSelectPictureActivity) activity).addToAlbum((GroupEntity) groups.get(getAdapterPosition()));
            }
        }

        void updateIcons() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinView.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.videoIcon.setVisibility(AppConfig.videoIconEnabled && !AlbumHelper.isSpecialAlbum(this.group) && FileUtils.isFlaggedPath(this.group.getPath())  ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Row for a group entry outside single mode, showing a composite of the group's cover albums
     * inside corners rounded by 8dp converted to pixels.
     */
    private class GroupCoverPinHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
        GroupEntity group;
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinView;
        ColorImageView selectView;
        TextView nameView;
        ImageView extraIcon;

        GroupCoverPinHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.group_cover_view);
            this.pinIcon = view.findViewById(ResourceIds.album_pin_icon_img);
            this.pinView = view.findViewById(ResourceIds.pin_icon);
            this.extraIcon = view.findViewById(ResourceIds.album_search_icon);
            this.selectView = view.findViewById(ResourceIds.img_select);
            this.selectView.setBackgroundView(view.findViewById(ResourceIds.img_select_bg));
            this.nameView = view.findViewById(ResourceIds.item_simple_title_tv);
            this.itemView.setOnClickListener(this);
            ViewTint.setCornerRadius(this.coverView, DensityUtil.dp2px(AlbumGroupAdapter.this.activity, 8.0f));
        }

        public void bindGroup(GroupEntity group) {
            this.group = group;
            // The cover content comes from getCoverAlbumList rather than a single thumbnail load.
            this.coverView.setCoverList(AlbumGroupAdapter.this.activity, group.getCoverAlbumList());
            updatePin();
            this.nameView.setText(group.getBucketName());
        }

        @Override
        public void onClick(View view) {
            // The cover view is reset before the host is told. The host receives the group bound
            // to this holder, not one looked up by position, so no NO_POSITION check is made.
            this.coverView.reset();
            if (activity instanceof AddSelectPrivacyActivity) {
                ((AddSelectPrivacyActivity) activity).onGroupClicked(group);
            } else if (activity instanceof MemoryAddActivity) {
                ((MemoryAddActivity) activity).removeEntity(group);
            } else {
                ((AddSelectPictureActivity) activity).removeFromAlbum(group);
            }
        }

        /**
         * Called by bindGroup and, for payload binds, by bindData.
         */
        void updatePin() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinView.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Single-mode counterpart of GroupCoverPinHolder, with the same cover, pin and name binding
     * but no search icon and no cover reset on tap.
     */
    private class GroupCoverHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
        GroupEntity group;
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinView;
        ColorImageView selectView;
        TextView nameView;

        GroupCoverHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.group_cover_view);
            this.pinIcon = view.findViewById(ResourceIds.album_pin_icon_img);
            this.pinView = view.findViewById(ResourceIds.pin_icon);
            this.selectView = view.findViewById(ResourceIds.img_select);
            this.selectView.setBackgroundView(view.findViewById(ResourceIds.img_select_bg));
            this.nameView = view.findViewById(ResourceIds.item_simple_title_tv);
            this.itemView.setOnClickListener(this);
            ViewTint.setCornerRadius(this.coverView, DensityUtil.dp2px(AlbumGroupAdapter.this.activity, 8.0f));
        }

        public void bindGroup(GroupEntity group) {
            this.group = group;
            this.coverView.setCoverList(AlbumGroupAdapter.this.activity, group.getCoverAlbumList());
            updatePin();
            this.nameView.setText(group.getBucketName());
        }

        @Override
        public void onClick(View view) {
            if (activity instanceof AddSelectPrivacyActivity) {
                ((AddSelectPrivacyActivity) activity).onGroupClicked(group);
            } else if (activity instanceof MemoryAddActivity) {
                ((MemoryAddActivity) activity).removeEntity(group);
            } else {
                ((AddSelectPictureActivity) activity).removeFromAlbum(group);
            }
        }

        void updatePin() {
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinView.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
        }
    }
}
