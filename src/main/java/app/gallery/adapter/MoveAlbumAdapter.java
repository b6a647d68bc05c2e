/*
 * Lists destination albums for MoveToAlbumActivity: a leading "new album" entry, album groups and
 * plain albums, each as a list row or grid cell depending on ToolSettings single mode. setData
 * copies the caller's list and puts a GroupEntity with id 10 in front. getItemViewType maps each
 * entry's kind and the mode to one of six view types, and createItemViewHolder maps those types to
 * six holder classes. Taps call back into the host through casts to MoveToAlbumActivity
 * (showCreateAlbumDialog, enterGroup or moveOrCopyTo), so that activity must host the adapter. A
 * non-empty payload in bindData refreshes only pin and secure state.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;

import app.album.AlbumHelper;
import app.album.ToolSettings;
import app.gallery.AppConfig;
import app.gallery.StringUtils;
import app.imageload.ImageLoader;
import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;

import util.DensityUtil;
import util.FileUtils;

import ui.ViewTint;

import recycler.ItemHeightProvider;

import java.util.ArrayList;
import java.util.List;

public class MoveAlbumAdapter extends MediaAdapterBase implements ItemHeightProvider {
    private final BaseActivity activity;
    /**
     * Owned by the adapter; setData clears and refills it, so the caller's list is never held.
     */
    private final List groups = new ArrayList<>();

    public MoveAlbumAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int i) {
        // Only an empty list reaches this early return; after setData the list always holds at
        // least the leading entry.
        if (groups.isEmpty()) return 1;
        // Id 10 yields 8 in list mode or 4 in grid mode, a group yields 7 or 5, and any other
        // album 6 or 1; e.g. a group in grid mode returns 5, which becomes a GroupCoverHolder.
        int albumId = ((GroupEntity) groups.get(i)).getAlbumId();
        // Album id 10 is the leading "new album" entry.
        return albumId == 10 ? (ToolSettings.getInstance().isSingleMode() ? 8 : 4)
                : (
                (((GroupEntity) groups.get(i)).isGroup()) ? (ToolSettings.getInstance().isSingleMode() ? 7 : 5) :
                (ToolSettings.getInstance().isSingleMode() ? 6 : 1)

        );
    }

    /**
     * The position is not used, so group and new-album rows get the same estimate as plain albums.
     */
    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        int childTotal = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int itemView;
        if (ToolSettings.getInstance().isSingleMode()) {
            if (recyclerView.getChildCount() > 0) {
                View child = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (child != null && layoutManager != null) {
                    // Decoration comes from the first attached child and is left out when nothing
                    // is on screen.
                    childTotal = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                }
            }
            View item = activity.getLayoutInflater().inflate(LayoutIds.albumListItem, null);
            item.measure(widthSpec, heightSpec);
            itemView = item.getMeasuredHeight();
        } else {
            View item = activity.getLayoutInflater().inflate(LayoutIds.moveAlbumGridItem, null);
            item.measure(widthSpec, heightSpec);
            // The grid branch divides the full width with no padding removed and reuses childTotal
            // for the measured text area; e.g. width 1080 and 4 columns give 270, plus a measured
            // 110 gives 380.
            itemView = recyclerView.getWidth() / ToolSettings.getInstance().getEffectiveMode();
            childTotal = item.getMeasuredHeight();
        }

        return itemView + childTotal;
    }


    @Override
    public int getDataCount() {
        return groups.size();
    }

    @Override
    public void bindData(BaseHolder baseHolder, int i, List list) {
        if (baseHolder instanceof GroupCoverHolder) {
            GroupCoverHolder holder = (GroupCoverHolder) baseHolder;
            if (list != null && !list.isEmpty()) {
                holder.updatePin();
            } else {
                holder.bind((GroupEntity) groups.get(i));
            }
        } else if (baseHolder instanceof GroupCoverGridHolder) {
            GroupCoverGridHolder holder = (GroupCoverGridHolder) baseHolder;
            if (list != null && !list.isEmpty()) {
                holder.updatePin();
            } else {
                holder.bind((GroupEntity) groups.get(i));
            }
        } else if (baseHolder instanceof MoveAlbumHolder) {
            MoveAlbumHolder moveAlbumHolder = (MoveAlbumHolder) baseHolder;
            if (list != null && !list.isEmpty()) {
                moveAlbumHolder.updateVisibility();
            } else {
                moveAlbumHolder.bind((GroupEntity) groups.get(i));
            }
        } else if (baseHolder instanceof MoveImageHolder) {
            MoveImageHolder moveImageHolder = (MoveImageHolder) baseHolder;
            if (list != null && !list.isEmpty()) {
                moveImageHolder.updateVisibility();
            } else {
                moveImageHolder.bind((GroupEntity) groups.get(i));
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((BaseHolder) holder);
    }

    @Override
    public BaseHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // Types 4 and 5 use grid layouts and 8 and 7 list layouts; type 5 builds GroupCoverHolder
        // on the group grid layout and type 7 builds GroupCoverGridHolder on the group list
        // layout, with 1 falling to the last branch.
        if (i == 4) {
            return new NewAlbumHolder(activity.getLayoutInflater().inflate(LayoutIds.newAlbumGridItem, null));
        } else if (i == 8) {
            return new NewAlbumLargeHolder(activity.getLayoutInflater().inflate(LayoutIds.newAlbumListItem, viewGroup,false));
        } else if (i == 5) {
            return new GroupCoverHolder(activity.getLayoutInflater().inflate(LayoutIds.groupGridItem, viewGroup, false));
        } else if (i == 7) {
            return new GroupCoverGridHolder(activity.getLayoutInflater().inflate(LayoutIds.groupListItem, viewGroup, false));
        } else if (i == 6) {
            return new MoveAlbumHolder(activity.getLayoutInflater().inflate(LayoutIds.albumListItem, viewGroup, false));
        } else {
            return new MoveImageHolder(activity.getLayoutInflater().inflate(LayoutIds.albumGridItem, null));
        }
    }

    /**
     * Grid new-album cell; a tap anywhere on the root animates the cover when present and asks the
     * host to show the create-album dialog.
     */
    class NewAlbumHolder extends BaseHolder implements View.OnClickListener {
        ClickAnimImageView newBtn;

        NewAlbumHolder(View root) {
            super(root);
            this.newBtn = root.findViewById(ResourceIds.albumCover);
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.newBtn != null) {
                this.newBtn.startClickAnim();
            }
            ((MoveToAlbumActivity) activity).showCreateAlbumDialog();
        }
    }
    /**
     * List-mode new-album row with the same tap behavior as the grid cell.
     */
    class NewAlbumLargeHolder extends BaseHolder implements View.OnClickListener {
        ClickAnimImageView newBtn;

        NewAlbumLargeHolder(View root) {
            super(root);
            this.newBtn = root.findViewById(ResourceIds.albumCover);
            root.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (this.newBtn != null) {
                this.newBtn.startClickAnim();
            }
            ((MoveToAlbumActivity) activity).showCreateAlbumDialog();
        }
    }


    /**
     * Group cell for type 5; a tap opens the group inside the host through enterGroup instead of
     * choosing it as a target.
     */
    private class GroupCoverHolder extends BaseHolder implements View.OnClickListener {
        GroupEntity entity;

        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBadge;
        TextView nameText;

        GroupCoverHolder(View root) {
            super(root);
            this.coverView = root.findViewById(ResourceIds.groupCover);
            this.pinIcon = root.findViewById(ResourceIds.pinIcon);
            this.pinBadge = root.findViewById(ResourceIds.pinMark);
            this.nameText = root.findViewById(ResourceIds.albumName);

            root.setOnClickListener(this);
            // Rounds the cover with an 8 dp radius converted to pixels for the screen density.
            ViewTint.setCornerRadius(this.coverView, DensityUtil.dp2px(activity, 8.0F));
        }

        public void bind(GroupEntity entity) {
            this.entity = entity;
            // The cover is composed from the group's cover album list rather than a single
            // thumbnail.
            coverView.setCoverAlbums(activity, entity.getCoverAlbumList());
            updatePin();
            nameText.setText(entity.getBucketName());
        }
        @Override
        public void onClick(View v) {
            coverView.startClickAnim();
            ((MoveToAlbumActivity) activity).enterGroup(entity);
        }
        void updatePin() {
            pinIcon.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            pinBadge.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
        }

    }


    /**
     * Group row for type 7, behaving the same as GroupCoverHolder.
     */
    private class GroupCoverGridHolder extends BaseHolder implements View.OnClickListener {
        GroupEntity entity;

        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBadge;
        TextView nameText;

        GroupCoverGridHolder(View root) {
            super(root);
            this.coverView = root.findViewById(ResourceIds.groupCover);
            this.pinIcon = root.findViewById(ResourceIds.pinIcon);
            this.pinBadge = root.findViewById(ResourceIds.pinMark);
            this.nameText = root.findViewById(ResourceIds.albumName);

            root.setOnClickListener(this);
            ViewTint.setCornerRadius(this.coverView, DensityUtil.dp2px(activity, 8.0F));
        }

        public void bind(GroupEntity entity) {
            this.entity = entity;
            coverView.setCoverAlbums(activity, entity.getCoverAlbumList());
            updatePin();
            nameText.setText(entity.getBucketName());
        }
        @Override
        public void onClick(View v) {
            coverView.startClickAnim();
            ((MoveToAlbumActivity) activity).enterGroup(entity);
        }
        void updatePin() {
            pinIcon.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            pinBadge.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * List row for a plain album; a tap hands the album to the host's moveOrCopyTo.
     */
    private class MoveAlbumHolder extends BaseHolder implements View.OnClickListener {
        GroupEntity entity;

        AppCompatImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinMark;
        ImageView secureIcon;
        ColorImageView badge;
        TextView nameText;
        TextView countText;


        MoveAlbumHolder(View root) {
            super(root);
            this.coverImage = root.findViewById(ResourceIds.albumCover);
            this.pinIcon = root.findViewById(ResourceIds.pinIcon);
            this.pinMark = root.findViewById(ResourceIds.pinMark);
            this.secureIcon = root.findViewById(ResourceIds.secureIcon);
            this.badge = root.findViewById(ResourceIds.selectBox);
            ColorImageView colorImageView = this.badge;
            colorImageView.setLinkedView(root.findViewById(ResourceIds.selectBoxBackground));
            this.nameText = root.findViewById(ResourceIds.albumName);
            this.countText = root.findViewById(ResourceIds.albumCount);
            root.setOnClickListener(this);
        }

        /**
         * entity is set first because updateVisibility reads it.
         */
        public void bind(GroupEntity entity) {
            this.entity = entity;
            coverImage.setBackgroundResource(DrawableIds.albumCoverBackground);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadGroupThumbCached(activity, entity, this.coverImage);
            updateVisibility();
            nameText.setText(entity.getBucketName());
            countText.setText(StringUtils.formatCount(entity.getCount()));
        }

        @Override
        public void onClick(View v) {
            ((MoveToAlbumActivity) activity).moveOrCopyTo(this.entity);
        }


        /**
         * Refreshes pin marks and the secure icon, which needs the app-wide flag, a non-special
         * album and a path FileUtils reports as secure.
         */
        void updateVisibility() {
            pinIcon.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            this.pinMark.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            boolean secure = AppConfig.secureIconEnabled && !AlbumHelper.isSpecialAlbum(this.entity) && FileUtils.isSecurePath(this.entity.getPath());
            this.secureIcon.setVisibility(secure ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Grid cell for a plain album; a tap animates the cover and then hands the album to
     * moveOrCopyTo.
     */
    private class MoveImageHolder extends BaseHolder implements View.OnClickListener {
        GroupEntity entity;
        ClickAnimImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinMark;
        ImageView secureIcon;
        TextView nameText;
        TextView countText;


        MoveImageHolder(View root) {
            super(root);
            this.coverImage = root.findViewById(ResourceIds.albumCover);
            this.pinIcon = root.findViewById(ResourceIds.pinIcon);
            this.pinMark = root.findViewById(ResourceIds.pinMark);
            this.secureIcon = root.findViewById(ResourceIds.secureIcon);
            this.nameText = root.findViewById(ResourceIds.albumName);
            this.countText = root.findViewById(ResourceIds.albumCount);
            root.setOnClickListener(this);
        }

        /**
         * entity is assigned after the thumbnail and texts but before updateVisibility, which
         * needs it.
         */
        public void bind(GroupEntity entity) {
            ImageLoader.loadGroupThumbCached(activity, entity, this.coverImage);
            countText.setText(StringUtils.formatCount(entity.getCount()));
            nameText.setText(entity.getBucketName());
            this.entity = entity;
            updateVisibility();
        }

        @Override
        public void onClick(View v) {
            coverImage.startClickAnim();
            ((MoveToAlbumActivity) activity).moveOrCopyTo(this.entity);
        }



        void updateVisibility() {
            pinIcon.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            pinMark.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            // Here the path must also be non-empty before FileUtils checks it, so an album with a
            // null or empty path never shows the icon.
            boolean secure = AppConfig.secureIconEnabled && !AlbumHelper.isSpecialAlbum(this.entity) && !TextUtils.isEmpty(this.entity.getPath()) && FileUtils.isSecurePath(this.entity.getPath());
            this.secureIcon.setVisibility(secure ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only grid plain-album cells clear their cover through ImageLoader; list rows and group
     * covers keep theirs.
     */
    public void releaseHolder(BaseHolder holder) {
        if (holder instanceof MoveImageHolder) {
            MoveImageHolder moveImageHolder = (MoveImageHolder) holder;
            ImageLoader.clearImage(this.activity, moveImageHolder.coverImage);
        }
    }

    /**
     * The list must be non-null since addAll reads it; n albums become n + 1 rows with the
     * new-album entry at position 0.
     */
    public void setData(List list) {
        groups.clear();
        groups.addAll(list);
        // Leading entry that opens the "new album" action.
        groups.add(0,new GroupEntity(10,null));
        // Every row rebinds in full, including the new leading entry.
        notifyDataSetChanged();
    }

}
