/*
 * Binds album entries to rows of a RecyclerView grid or single-column list, choosing among seven
 * view types and six holder classes, and handles taps, long presses, selection and drag
 * reordering. setData copies the list into albums and resets headerCount. getItemViewType and
 * createItemViewHolder then pick a holder, and bindData either binds it fully or, when a payload
 * such as the "check" sent by refreshCheckState is present, only redraws pin and selection state.
 * Taps outside select mode open an activity chosen by the album's kind and id. Long presses may
 * start a drag through the ItemTouchHelper and switch AlbumSelectionManager into select mode,
 * while onItemMove reorders albums by adjacent swaps and saves a copy on a worker thread.
 */
package app.gallery.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.ToolSettings;
import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.gallery.StringUtils;
import app.gallery.db.DataManager;
import app.imageload.ImageLoader;
import app.resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.DragListener;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SelectionAdapter;

import util.DensityUtil;
import util.FileUtils;

import permission.StoragePermission;

import drag.ItemMoveCallback;

import ui.ViewTint;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for the album grid. albums backs every row, header rows included, so an adapter position
 * is also an index into albums. Rows below headerCount use the header layout. Later rows pick a
 * layout by group or special-album status and by single mode. Drag reordering is saved to
 * DataManager, and selection state lives in AlbumSelectionManager.
 */
public class GroupAdapter extends MediaAdapterBase implements SelectionAdapter, ItemMoveCallback {
    /**
     * Live backing list: the index of each entry equals its adapter position, and getItems hands
     * out this same instance.
     */
    private final List<GroupEntity> albums = new ArrayList<>();
    /**
     * Number of leading positions bound as header rows (view type 2). After the first setData it
     * is 3 on tablets and 4 otherwise.
     */
    private int headerCount;
    private final BaseActivity activity;
    /**
     * Holds select mode and which groups are selected. Every holder reads it while binding and
     * writes to it on clicks and long presses.
     */
    private final AlbumSelectionManager listener;
    /**
     * May be null; long presses start a drag only when it is present.
     */
    private final ItemTouchHelper touchHelper;
    /**
     * Used to scroll to a tapped row, and to check for running item animations before a drag
     * starts.
     */
    private final GalleryRecyclerView recyclerView;

    public GroupAdapter(BaseActivity context, AlbumSelectionManager sel, ItemTouchHelper helper, GalleryRecyclerView rv) {
        this.activity = context;
        this.listener = sel;
        this.touchHelper = helper;
        this.recyclerView = rv;
        // Default header row size until setData replaces it with getHeaderColumnCount().
        this.headerCount = 4;
    }

    /**
     * Accepts 0 through getItemCount() - 1. A position of -1, as RecyclerView reports for a holder
     * that is no longer bound, is rejected.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Exposes the same selection manager the holders read and write.
     */
    public AlbumSelectionManager getListener() {
        return this.listener;
    }

    /**
     * Returns 3 on tablets and 4 otherwise; setData uses this same value as the number of header
     * rows.
     */
    public int getHeaderColumnCount() {
        if (AppConfig.isTablet) {
            return 3;
        }
        return 4;
    }

    public int countNormalItems() {
        // Counts over a copy, so the loop never iterates albums directly. With 10 albums of which
        // 3 are special, this returns 7.
        ArrayList albumsCopy = new ArrayList(this.albums);
        Iterator it = albumsCopy.iterator();
        int specialCount = 0;
        while (it.hasNext()) {
            if (isSpecialAlbum((GroupEntity) it.next())) {
                specialCount++;
            }
        }
        return this.albums.size() - specialCount;
    }

    /**
     * Out-of-range positions, including -1, report true, so they are treated the same as special
     * albums. In range, the answer comes from isSpecialAlbum.
     */
    public boolean isFixedAt(int position) {
        if (position < 0 || position >= this.albums.size()) {
            return true;
        }
        return isSpecialAlbum(this.albums.get(position));
    }

    /**
     * Only the album id is compared against six fixed values, so a group entity carrying one of
     * these ids also counts as special, although getItemViewType checks isGroup first.
     */
    public boolean isSpecialAlbum(GroupEntity bucketEntity) {
        int bucketId = bucketEntity.getAlbumId();
        return bucketId == 13 || bucketId == 99 || bucketId == 15 || bucketId == 3 || bucketId == 2 || bucketId == 12;
    }

    /**
     * Compares against headerCount only, so negative positions also return true.
     */
    public boolean isHeaderPosition(int position) {
        return position < this.headerCount;
    }

    /**
     * Out-of-range positions report false rather than throwing.
     */
    public boolean isPinnedAt(int position) {
        if (position < 0 || position >= this.albums.size()) {
            return false;
        }
        return this.albums.get(position).isPin();
    }

    /**
     * Sends the "check" payload to every row, so bindData calls refreshState instead of a full
     * bind on group and album holders and covers are not reloaded. SpecialAlbumHolder and
     * TrashHolder ignore payloads and rebind fully.
     */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Called from onViewRecycled. Only ClickAnimAlbumHolder covers are cleared through
     * ImageLoader; other holder types are left as they are.
     */
    public void releaseHolder(MediaAdapterBase.BaseHolder baseHolder) {
        if (baseHolder instanceof ClickAnimAlbumHolder) {
            ImageLoader.clearImage(this.activity, ((ClickAnimAlbumHolder) baseHolder).coverView);
        }
    }

    public void setData(List<GroupEntity> list) {
        // headerCount and albums are both updated before notifyDataSetChanged, which makes
        // RecyclerView query getItemViewType and bindData again. albums receives the entries of
        // list, so later additions or removals on the caller's list do not reach the adapter.
        this.headerCount = getHeaderColumnCount();
        this.albums.clear();
        this.albums.addAll(list);
        AlbumSelectionManager albumSelectionManager = this.listener;
        if (albumSelectionManager != null) {
            // The selection manager receives the caller's list, not albums.
            albumSelectionManager.setAlbums(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Grows a dragged row to 105 percent over 100 ms and returns it to full size when the drag
     * ends. Every draggable holder routes onDragStart and onDragEnd here.
     */
    public void animateScale(boolean isDragging, View view) {
        float scale = isDragging ? 1.05f : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(100L).start();
    }

    @Override // drag.ItemMoveCallback
    public void onItemMove(int fromPosition, int toPosition) {
        // Invalid positions, such as -1 from a holder no longer bound, return before any swap or
        // save.
        if (!isValidPosition(fromPosition) || !isValidPosition(toPosition)) {
            return;
        }
        // Moving one step at a time shifts every row between the two positions. For fromPosition 2
        // and toPosition 5 the swaps are (2,3), (3,4) and (4,5): the album at 2 ends at 5, and
        // those formerly at 3, 4 and 5 move up to 2, 3 and 4. Equal positions swap nothing but
        // still save.
        if (fromPosition < toPosition) {
            while (fromPosition < toPosition) {
                int next = fromPosition + 1;
                Collections.swap(this.albums, fromPosition, next);
                fromPosition = next;
            }
        } else if (fromPosition > toPosition) {
            while (fromPosition > toPosition) {
                int previous = fromPosition - 1;
                Collections.swap(this.albums, fromPosition, previous);
                fromPosition = previous;
            }
        }
        // Persist the new order off the main thread
        final List<GroupEntity> snapshot = new ArrayList<>(this.albums);
        // The worker writes the snapshot rather than albums, so a later move cannot change what
        // this task saves. The album sort type is set to 4 in the same task, after the groups are
        // saved.
        AppExecutors.getWorkExecutor().execute(() -> {
            DataManager.getInstance().saveGroups(snapshot);
            AppSettings.getInstance().setAlbumSortType(4);
        });

    }

    /**
     * The id is the position, so it follows the row slot rather than the album in it.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Checks run in order: header rows, then groups, then special albums, then ordinary
        // albums, and each of the last three yields a single-mode and a grid-mode type. With
        // headerCount 4, a group at position 4 gives 7 in single mode and 5 in grid mode.
        if (position < this.headerCount) {
            return 2;
        }
        if (this.albums.get(position).isGroup()) {
            return ToolSettings.getInstance().isSingleMode() ? 7 : 5;
        }
        if (isSpecialAlbum(this.albums.get(position))) {
            return ToolSettings.getInstance().isSingleMode() ? 8 : 4;
        }
        return ToolSettings.getInstance().isSingleMode() ? 6 : 1;
    }

    @Override // com.prisario.gallery.view.recyclerview.SelectionAdapter
    public int getPlaceholderHeight(RecyclerView recyclerView, int viewType) {
        // Both specs are unspecified, so a freshly inflated row reports its natural height without
        // any data being bound.
        int innerSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int topSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int decorationHeight = 0;
        if (viewType == 2) {
            // Inflated with a null parent, so layout params from the XML root are not applied to
            // this measurement. Header rows get no decoration or width term.
            View inflatedView = activity.getLayoutInflater().inflate(LayoutIds.layoutSpecialAlbum, null);
            inflatedView.measure(innerSize, topSize);
            return inflatedView.getMeasuredHeight();
        } else if (ToolSettings.getInstance().isSingleMode()) {
            // In single mode the top and bottom item-decoration heights of the first visible child
            // are added. With no children the decoration stays 0.
            if (recyclerView.getChildCount() > 0) {
                View firstChild = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (firstChild != null && layoutManager != null) {
                    decorationHeight = layoutManager.getTopDecorationHeight(firstChild) + layoutManager.getBottomDecorationHeight(firstChild);
                }
            }
            final View inflatedView = activity.getLayoutInflater().inflate(LayoutIds.layoutAlbumSingle, null);
            inflatedView.measure(innerSize, topSize);
            return inflatedView.getMeasuredHeight() + decorationHeight;
        } else {
            final View inflatedView = activity.getLayoutInflater().inflate(LayoutIds.layoutAlbum, null);
            inflatedView.measure(innerSize, topSize);
            // In grid mode the result adds one column width, the recyclerView width divided by
            // getEffectiveMode(), to the measured layout height. For a width of 1080 px and mode 4
            // that is 270 plus the measured height.
            return (recyclerView.getWidth() / ToolSettings.getInstance().getEffectiveMode())
                    + inflatedView.getMeasuredHeight();

        }
    }

    @Override // adapter.MediaAdapterBase
    public int getDataCount() {
        return this.albums.size();
    }

    @Override // adapter.MediaAdapterBase
    public void bindData(MediaAdapterBase.BaseHolder baseHolder, int position, List<Object> payloads) {
        // Dispatches on the holder's class, which createItemViewHolder fixed from the view type.
        // The four group and album holders treat a non-empty payload list as a request to redraw
        // pin and selection state from the entity they already hold, plus the cloud icon for album
        // holders. A null or empty list means a full bind from albums at this position.
        if (baseHolder instanceof SpecialAlbumHolder) {
            ((SpecialAlbumHolder) baseHolder).bind(this.albums.get(position));
        } else if (baseHolder instanceof TrashHolder) {
            ((TrashHolder) baseHolder).boundPosition = position;
            ((TrashHolder) baseHolder).bind();
        } else if (baseHolder instanceof GroupHolder) {
            if (payloads != null && !payloads.isEmpty()) {
                ((GroupHolder) baseHolder).refreshState();
            } else {
                ((GroupHolder) baseHolder).bind(this.albums.get(position));
            }
        } else if (baseHolder instanceof GroupCoverHolder) {
            if (payloads != null && !payloads.isEmpty()) {
                ((GroupCoverHolder) baseHolder).refreshState();
            } else {
                ((GroupCoverHolder) baseHolder).bind(this.albums.get(position));
            }
        } else if (baseHolder instanceof PhotoAlbumHolder) {
            if (payloads != null && !payloads.isEmpty()) {
                ((PhotoAlbumHolder) baseHolder).refreshState();
            } else {
                ((PhotoAlbumHolder) baseHolder).bind(this.albums.get(position));
            }
        } else if (baseHolder instanceof ClickAnimAlbumHolder) {
            if (payloads != null && !payloads.isEmpty()) {
                ((ClickAnimAlbumHolder) baseHolder).refreshState();
            } else {
                ((ClickAnimAlbumHolder) baseHolder).bind(this.albums.get(position));
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every holder this adapter creates extends MediaAdapterBase.BaseHolder, so the cast holds
        // for rows it inflated.
        releaseHolder((MediaAdapterBase.BaseHolder) holder);
    }

    @Override
    public MediaAdapterBase.BaseHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 4 and 8, which getItemViewType gives to special albums past the header rows, both
        // become TrashHolder and differ only in layout. Type 1 and any unlisted value fall through
        // to ClickAnimAlbumHolder.
        if (viewType == 2) {
            return new SpecialAlbumHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutSpecialAlbum, viewGroup, false));
        }
        if (viewType == 4) {
            return new TrashHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutTrash, viewGroup, false));
        }
        if (viewType == 8) {
            return new TrashHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutTrashSingle, viewGroup, false));
        }
        if (viewType == 5) {
            return new GroupHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutGroup, viewGroup, false));
        }
        if (viewType == 7) {
            return new GroupCoverHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutGroupSingle, viewGroup, false));
        }
        if (viewType == 6) {
            final View inflatedView = activity.getLayoutInflater().inflate(LayoutIds.layoutAlbumSingle, viewGroup, false);
            return new PhotoAlbumHolder(inflatedView);
        }
        return new ClickAnimAlbumHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutAlbum, viewGroup, false));
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the notify calls and
     * the selection manager.
     */
    public List<GroupEntity> getItems() {
        return this.albums;
    }

    /**
     * Header-row holder whose icon, title and click target depend only on the album id.
     */
    private class SpecialAlbumHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener {
        GroupEntity groupEntity;
        ImageView coverView;
        TextView titleView;

        SpecialAlbumHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.idSpecialIcon);
            this.titleView = view.findViewById(ResourceIds.idSpecialTitle);
            this.itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity bucketEntity) {
            this.groupEntity = bucketEntity;
            // Ids 15, 3, 2 and 12 each set a drawable and title from fixed resources. Any other id
            // leaves both views unchanged, so a recycled holder keeps its previous icon and text.
            if (bucketEntity.getAlbumId() == 15) {
                this.coverView.setImageResource(DrawableIds.drawableFavorites);
                this.titleView.setText(GroupAdapter.this.activity.getString(StringIds.stringFavorites));
            } else if (bucketEntity.getAlbumId() == 3) {
                this.coverView.setImageResource(DrawableIds.drawableVideos);
                this.titleView.setText(GroupAdapter.this.activity.getString(StringIds.stringVideos));
            } else if (bucketEntity.getAlbumId() == 2) {
                this.coverView.setImageResource(DrawableIds.drawableCamera);
                this.titleView.setText(GroupAdapter.this.activity.getString(StringIds.stringCamera));
            } else {
                if (bucketEntity.getAlbumId() == 12) {
                    this.coverView.setImageResource(DrawableIds.drawablePrivate);
                    this.titleView.setText(GroupAdapter.this.activity.getString(StringIds.stringPrivate));
                }
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Does nothing in select mode. Ids 15 and 2 both open AlbumImageActivity with this
            // entity, 3 opens VideoAlbumActivity without one, 12 opens PrivacyActivity, and other
            // ids do nothing.
            if (!listener.isSelectMode()) {
                if (this.groupEntity.getAlbumId() == 15) {
                    AlbumImageActivity.start(GroupAdapter.this.activity, this.groupEntity);
                } else if (this.groupEntity.getAlbumId() == 3) {
                    VideoAlbumActivity.start(GroupAdapter.this.activity);
                } else if (this.groupEntity.getAlbumId() == 2) {
                    AlbumImageActivity.start(GroupAdapter.this.activity, this.groupEntity);
                } else if (this.groupEntity.getAlbumId() == 12) {
                    PrivacyActivity.startPrivacyActivity(GroupAdapter.this.activity);
                }
            }
        }
    }

    /**
     * Holder for types 4 and 8. It always shows the trash drawable and title, with the count taken
     * from the entity at boundPosition.
     */
    private class TrashHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView countView;
        /**
         * Set by bindData just before bind, which reads albums at this index.
         */
        int boundPosition;

        TrashHolder(View view) {
            super(view);
            this.iconView = view.findViewById(ResourceIds.idCover);
            this.titleView = view.findViewById(ResourceIds.idTitle);
            this.countView = view.findViewById(ResourceIds.idCount);
            view.setOnClickListener(this);
        }

        void bind() {
            // Reads the row by the position passed to bindData, not by the holder's current
            // adapter position.
            final GroupEntity trashEntity = GroupAdapter.this.albums.get(this.boundPosition);
            this.iconView.setImageResource(DrawableIds.drawableTrash);
            this.titleView.setText(GroupAdapter.this.activity.getString(StringIds.stringTrash));
            this.countView.setText(StringUtils.formatCount(trashEntity.getCount()));
            // Dims the row to 40 percent opacity while select mode is on; this holder has no check
            // box and never calls selectGroup.
            if (GroupAdapter.this.listener.isSelectMode()) {
                this.itemView.setAlpha(0.4f);
            } else {
                this.itemView.setAlpha(1.0f);
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Taps in select mode are ignored. On Android 11 (API R) and later without the
            // manage-storage permission, the tap requests it with request code 2001 and returns,
            // so TrashActivity opens only on a later tap.
            if (!GroupAdapter.this.listener.isSelectMode()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && !StoragePermission.isManageStorageGranted()) {
                    StoragePermission.requestManageStorage(GroupAdapter.this.activity, 2001);
                    return;
                }
                TrashActivity.start(GroupAdapter.this.activity);
            }
        }
    }

    /**
     * Grid-mode group holder (type 5), showing a multi-cover view, pin badge, check icon and check
     * box.
     */
    private class GroupHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener, View.OnLongClickListener, DragListener {
        GroupEntity groupEntity;
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBg;
        ImageView checkIcon;
        ColorImageView checkBox;
        TextView titleView;

        GroupHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.idGroupCover);
            this.pinIcon = view.findViewById(ResourceIds.idPinIcon);
            this.pinBg = view.findViewById(ResourceIds.idPinBg);
            this.checkIcon = view.findViewById(ResourceIds.idSelectIcon);
            final ColorImageView checkBox = view.findViewById(ResourceIds.idCheckBox);
            this.checkBox = checkBox;
            checkBox.setBackgroundView(view.findViewById(ResourceIds.idCheckBoxBg));
            this.titleView = view.findViewById(ResourceIds.idTitle);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            // ViewTint is applied to the cover with 8 dp converted to pixels for this display.
            ViewTint.apply(this.coverView, DensityUtil.dip2px(GroupAdapter.this.activity, 8.0f));
        }

        @Override // com.prisario.gallery.view.recyclerview.DragListener
        public void onDragStart() {
            GroupAdapter.this.animateScale(true, this.itemView);
        }

        @Override // com.prisario.gallery.view.recyclerview.DragListener
        public void onDragEnd() {
            GroupAdapter.this.animateScale(false, this.itemView);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // The cover's onItemClick runs on every tap, in select mode too. Outside select mode
            // the group opens in GroupListActivity with AppConfig.groupLaunchMode.
            this.coverView.onItemClick();
            if (!listener.isSelectMode()) {
                GroupListActivity.launch(GroupAdapter.this.activity, this.groupEntity, AppConfig.groupLaunchMode);
                return;
            }
            int adapterPosition = getAdapterPosition();
            if (GroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                GroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
            }
            // The new state is the inverse of the check box's selected flag, which refreshState
            // last set from the selection manager. refreshCheckState then redraws every row so all
            // check boxes and icons agree.
            boolean isSelected = !this.checkBox.isSelected();
            GroupAdapter.this.listener.selectGroup(this.groupEntity, isSelected);
            GroupAdapter.this.refreshCheckState();
        }

        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View view) {
            // A drag is attempted on every long press, in select mode too, but only when a touch
            // helper exists and no item animation is running.
            if (GroupAdapter.this.touchHelper != null && !GroupAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                GroupAdapter.this.touchHelper.startDrag(this);
            }
            // The first long press outside select mode turns it on and selects this group. The
            // position is read now and the scroll runs 500 ms later, so if rows move in between,
            // it scrolls to the old index.
            if (!listener.isSelectMode()) {
                GroupAdapter.this.listener.setSelectMode(true);
                GroupAdapter.this.listener.selectGroup(this.groupEntity, true);
                GroupAdapter.this.refreshCheckState();
                final int adapterPosition = this.getAdapterPosition();
                if (adapterPosition >= 0) {
                    GroupAdapter.this.recyclerView
                            .postDelayed(() -> GroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition), 500L);
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public void bind(GroupEntity bucketEntity) {
            // groupEntity must be set before refreshState, which reads its pin flag and selection.
            this.groupEntity = bucketEntity;
            this.coverView.setCoverList(GroupAdapter.this.activity, bucketEntity.getCoverAlbumList());
            refreshState();
            this.titleView.setText(bucketEntity.getBucketName());
        }

        void refreshState() {
            // Pin icon and pin background share one visibility. In select mode both the check icon
            // drawable and the check box reflect isGroupSelected; outside it both are hidden.
            this.pinIcon.setVisibility(this.groupEntity.isPin() ? View.VISIBLE : View.GONE);
            this.pinBg.setVisibility(this.groupEntity.isPin() ? View.VISIBLE : View.GONE);
            if (listener.isSelectMode()) {
                this.checkIcon.setVisibility(View.VISIBLE);
                this.checkBox.setVisibility(View.VISIBLE);
                final boolean isSelected = GroupAdapter.this.listener.isGroupSelected(this.groupEntity);
                this.checkIcon.setImageResource(isSelected ? DrawableIds.drawableSelected : DrawableIds.drawableUnselected);
                this.checkBox.setSelected(isSelected);
                return;
            }
            this.checkIcon.setVisibility(View.GONE);
            this.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Single-mode group holder (type 7). It works like GroupHolder but has no check icon and does
     * not call onItemClick on its cover when tapped.
     */
    private class GroupCoverHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener, View.OnLongClickListener, DragListener {
        GroupEntity groupEntity;
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBg;
        ColorImageView checkBox;
        TextView titleView;

        GroupCoverHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.idGroupCover);
            this.pinIcon = view.findViewById(ResourceIds.idPinIcon);
            this.pinBg = view.findViewById(ResourceIds.idPinBg);
            final ColorImageView checkBox = view.findViewById(ResourceIds.idCheckBox);
            this.checkBox = checkBox;
            checkBox.setBackgroundView(view.findViewById(ResourceIds.idCheckBoxBg));
            this.titleView = view.findViewById(ResourceIds.idTitle);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            ViewTint.apply(this.coverView, DensityUtil.dip2px(GroupAdapter.this.activity, 8.0f));
        }

        @Override // com.prisario.gallery.view.recyclerview.DragListener
        public void onDragStart() {
            GroupAdapter.this.animateScale(true, this.itemView);
        }

        @Override // com.prisario.gallery.view.recyclerview.DragListener
        public void onDragEnd() {
            GroupAdapter.this.animateScale(false, this.itemView);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            if (!listener.isSelectMode()) {
                GroupListActivity.launch(GroupAdapter.this.activity, this.groupEntity, AppConfig.groupLaunchMode);
                return;
            }
            int adapterPosition = getAdapterPosition();
            if (GroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                GroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
            }
            // As in GroupHolder, the toggle reads the check box's selected flag set by the last
            // refreshState.
            boolean isSelected = !this.checkBox.isSelected();
            GroupAdapter.this.listener.selectGroup(this.groupEntity, isSelected);
            GroupAdapter.this.refreshCheckState();
        }

        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View view) {
            // Same long-press flow as GroupHolder: try a drag, then on the first press enter
            // select mode, select this group and scroll after 500 ms; it always returns true.
            if (GroupAdapter.this.touchHelper != null && !GroupAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                GroupAdapter.this.touchHelper.startDrag(this);
            }
            if (!listener.isSelectMode()) {
                GroupAdapter.this.listener.setSelectMode(true);
                GroupAdapter.this.listener.selectGroup(this.groupEntity, true);
                GroupAdapter.this.refreshCheckState();
                final int adapterPosition = this.getAdapterPosition();
                if (adapterPosition >= 0) {
                    GroupAdapter.this.recyclerView
                            .postDelayed(() -> GroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition), 500L);
                }
            }
            return true;
        }

        public void bind(GroupEntity bucketEntity) {
            // groupEntity is assigned first because refreshState reads it.
            this.groupEntity = bucketEntity;
            this.coverView.setCoverList(GroupAdapter.this.activity, bucketEntity.getCoverAlbumList());
            refreshState();
            this.titleView.setText(bucketEntity.getBucketName());
        }

        void refreshState() {
            this.pinIcon.setVisibility(this.groupEntity.isPin() ? View.VISIBLE : View.GONE);
            this.pinBg.setVisibility(this.groupEntity.isPin() ? View.VISIBLE : View.GONE);
            // Select mode shows only the check box here; there is no separate check icon.
            if (listener.isSelectMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                final boolean isSelected = GroupAdapter.this.listener.isGroupSelected(this.groupEntity);
                this.checkBox.setSelected(isSelected);
                return;
            }
            this.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Single-mode holder for ordinary albums (type 6), showing one cover image, count, pin badge,
     * cloud icon and check box.
     */
    private class PhotoAlbumHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener, View.OnLongClickListener, DragListener {
        GroupEntity groupEntity;
        AppCompatImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinBg;
        ImageView cloudIcon;
        ColorImageView checkBox;
        TextView titleView;
        TextView countView;

        PhotoAlbumHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(ResourceIds.idCover);
            this.pinIcon = view.findViewById(ResourceIds.idPinIcon);
            this.pinBg = view.findViewById(ResourceIds.idPinBg);
            this.cloudIcon = view.findViewById(ResourceIds.idCloudIcon);
            final ColorImageView checkBox = view.findViewById(ResourceIds.idCheckBox);
            this.checkBox = checkBox;
            checkBox.setBackgroundView(view.findViewById(ResourceIds.idCheckBoxBg));
            this.titleView = view.findViewById(ResourceIds.idTitle);
            this.countView = view.findViewById(ResourceIds.idCount);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        @Override // com.prisario.gallery.view.recyclerview.DragListener
        public void onDragStart() {
            GroupAdapter.this.animateScale(true, this.itemView);
        }

        @Override // com.prisario.gallery.view.recyclerview.DragListener
        public void onDragEnd() {
            GroupAdapter.this.animateScale(false, this.itemView);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Outside select mode, album id 6 opens AddressAlbumActivity.startWithAd and every
            // other id opens AlbumImageActivity with this entity. In select mode this holder does
            // not filter out special albums, unlike ClickAnimAlbumHolder.
            if (!listener.isSelectMode()) {
                if (this.groupEntity.getAlbumId() == 6) {
                    AddressAlbumActivity.startWithAd(GroupAdapter.this.activity);
                } else {
                    AlbumImageActivity.start(GroupAdapter.this.activity, this.groupEntity);
                }
                return;
            }
            int adapterPosition = getAdapterPosition();
            if (GroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                GroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
            }
            boolean isSelected = !this.checkBox.isSelected();
            GroupAdapter.this.listener.selectGroup(this.groupEntity, isSelected);
            GroupAdapter.this.refreshCheckState();
        }

        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View view) {
            // Same long-press flow as the group holders: try a drag, then on the first press enter
            // select mode, select this album and scroll after 500 ms; it always returns true.
            if (GroupAdapter.this.touchHelper != null && !GroupAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                GroupAdapter.this.touchHelper.startDrag(this);
            }
            if (!listener.isSelectMode()) {
                GroupAdapter.this.listener.setSelectMode(true);
                GroupAdapter.this.listener.selectGroup(this.groupEntity, true);
                GroupAdapter.this.refreshCheckState();
                final int adapterPosition = getAdapterPosition();
                if (adapterPosition >= 0) {
                    GroupAdapter.this.recyclerView
                            .postDelayed(() -> GroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition), 500L);
                }
            }
            return true;
        }

        public void bind(GroupEntity groupEntity) {
            this.groupEntity = groupEntity;
            // Background and center-crop scale type are set before
            // ImageLoader.loadGroupThumbCached fills the cover.
            this.coverImage.setBackgroundResource(DrawableIds.drawableCoverBg);
            this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadGroupThumbCached(GroupAdapter.this.activity, groupEntity, coverImage);
            refreshState();
            this.titleView.setText(groupEntity.getBucketName());
            this.countView.setText(StringUtils.formatCount(groupEntity.getCount()));
        }

        void refreshState() {
            this.pinIcon.setVisibility(this.groupEntity.isPin() ? View.VISIBLE : View.GONE);
            this.pinBg.setVisibility(this.groupEntity.isPin() ? View.VISIBLE : View.GONE);
            // The cloud icon shows only when AppConfig.showCloudIcon is on,
            // AlbumHelper.isSpecialAlbum is false and a file exists at the album path.
            // AlbumHelper.isSpecialAlbum is a separate check from this adapter's isSpecialAlbum.
            final boolean visibility = AppConfig.showCloudIcon && !AlbumHelper.isSpecialAlbum(this.groupEntity)
                    && FileUtils.isFileExist(this.groupEntity.getPath());
            this.cloudIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
            if (listener.isSelectMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                final boolean isSelected = GroupAdapter.this.listener.isGroupSelected(this.groupEntity);
                this.checkBox.setSelected(isSelected);
                return;
            }
            this.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Grid-mode holder for ordinary albums (type 1 and the fallback). Click and long-click
     * listeners sit on the cover view rather than the whole row, so taps on the title or count
     * reach neither.
     */
    private class ClickAnimAlbumHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener, View.OnLongClickListener, DragListener {
        GroupEntity groupEntity;
        ClickAnimImageView coverView;
        ImageView pinIcon;
        ColorImageView pinBg;
        ImageView selectIcon;
        ColorImageView checkBox;
        ImageView cloudIcon;
        TextView titleView;
        TextView countView;

        ClickAnimAlbumHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.idCover);
            this.pinIcon = view.findViewById(ResourceIds.idPinIcon);
            this.pinBg = view.findViewById(ResourceIds.idPinBg);
            this.selectIcon = view.findViewById(ResourceIds.idSelectIcon);
            final ColorImageView checkBox = view.findViewById(ResourceIds.idCheckBox);
            this.checkBox = checkBox;
            checkBox.setBackgroundView(view.findViewById(ResourceIds.idCheckBoxBg));
            this.cloudIcon = view.findViewById(ResourceIds.idCloudIcon);
            this.titleView = view.findViewById(ResourceIds.idTitle);
            this.countView = view.findViewById(ResourceIds.idCount);
            this.coverView.setOnClickListener(this);
            this.coverView.setOnLongClickListener(this);
        }

        @Override // com.prisario.gallery.view.recyclerview.DragListener
        public void onDragStart() {
            GroupAdapter.this.animateScale(true, this.itemView);
        }

        @Override // com.prisario.gallery.view.recyclerview.DragListener
        public void onDragEnd() {
            GroupAdapter.this.animateScale(false, this.itemView);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // The click animation plays on every tap, before the select-mode check.
            this.coverView.playClickAnim();
            if (!listener.isSelectMode()) {
                if (this.groupEntity.getAlbumId() == 6) {
                    AddressAlbumActivity.startWithAd(GroupAdapter.this.activity);
                } else {
                    AlbumImageActivity.start(GroupAdapter.this.activity, this.groupEntity);
                }
                return;
            }
            // In select mode special albums cannot be toggled, so the tap only plays the
            // animation.
            if (GroupAdapter.this.isSpecialAlbum(this.groupEntity)) {
                return;
            }

            int adapterPosition = getAdapterPosition();
            if (GroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                GroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
            }
            boolean isSelected = !this.checkBox.isSelected();
            GroupAdapter.this.listener.selectGroup(this.groupEntity, isSelected);
            GroupAdapter.this.refreshCheckState();
        }

        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View view) {
            this.coverView.playClickAnim();
            if (GroupAdapter.this.touchHelper != null && !GroupAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                GroupAdapter.this.touchHelper.startDrag(this);
            }
            if (!listener.isSelectMode()) {
                GroupAdapter.this.listener.setSelectMode(true);
                // For a special album outside select mode, the press turns select mode on without
                // selecting anything and returns false, leaving the long press unconsumed. When
                // already in select mode, the method returns true after the possible drag start.
                if (GroupAdapter.this.isSpecialAlbum(this.groupEntity)) {
                    GroupAdapter.this.refreshCheckState();
                    return false;
                } else {
                    GroupAdapter.this.listener.selectGroup(this.groupEntity, true);
                    GroupAdapter.this.refreshCheckState();
                    final int adapterPosition = this.getAdapterPosition();
                    if (adapterPosition >= 0) {
                        GroupAdapter.this.recyclerView
                                .postDelayed(() -> GroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition), 500L);
                    }
                }
            }
            return true;
        }

        public void bind(GroupEntity bucketEntity) {
            ImageLoader.loadGroupThumbCached(GroupAdapter.this.activity, bucketEntity, coverView);
            this.countView.setText(StringUtils.formatCount(bucketEntity.getCount()));
            this.titleView.setText(bucketEntity.getBucketName());
            // groupEntity is assigned after the views are filled but before refreshState, which
            // needs it. releaseHolder clears this cover again when the view is recycled.
            this.groupEntity = bucketEntity;
            refreshState();
        }

        void refreshState() {
            this.pinIcon.setVisibility(this.groupEntity.isPin() ? View.VISIBLE : View.GONE);
            this.pinBg.setVisibility(this.groupEntity.isPin() ? View.VISIBLE : View.GONE);
            // Unlike PhotoAlbumHolder, an empty path hides the cloud icon before the
            // file-existence check runs.
            final boolean visibility = AppConfig.showCloudIcon && !AlbumHelper.isSpecialAlbum(this.groupEntity)
                    && !TextUtils.isEmpty(this.groupEntity.getPath()) && FileUtils.isFileExist(this.groupEntity.getPath());
            this.cloudIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
            // In select mode the check box and the select icon drawable both follow
            // isGroupSelected; outside it both are hidden.
            if (listener.isSelectMode()) {
                this.selectIcon.setVisibility(View.VISIBLE);
                this.checkBox.setVisibility(View.VISIBLE);
                boolean isSelected = GroupAdapter.this.listener.isGroupSelected(this.groupEntity);
                this.checkBox.setSelected(isSelected);
                this.selectIcon.setImageResource(isSelected ? DrawableIds.drawableSelected : DrawableIds.drawableUnselected);
                return;
            }
            this.selectIcon.setVisibility(View.GONE);
            this.checkBox.setVisibility(View.GONE);
        }
    }
}
