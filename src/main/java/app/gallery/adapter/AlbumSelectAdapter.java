/*
 * Drives a RecyclerView of albums that the user can open or multi-select, shown as list rows or
 * grid cells depending on the global ToolSettings single mode. setData stores the list,
 * getItemViewType picks one layout type for all rows, and createItemViewHolder turns that type
 * into a list or grid holder. bindData either fully binds a GroupEntity or, when a change payload
 * is present, only refreshes pin, secure and checkbox state. Selection lives in the shared
 * AlbumSelectionManager: clicks and long clicks write to it and then call refreshCheckState, whose
 * "check" payload makes every visible row re-read its selected state without reloading thumbnails.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.PickPhotoActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.ToolSettings;
import app.gallery.AppConfig;
import app.gallery.StringUtils;
import app.imageload.ImageLoader;
import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;

import util.FileUtils;

import recycler.ItemHeightProvider;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectAdapter extends MediaAdapterBase implements ItemHeightProvider {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Raw list of GroupEntity that setData assigns by reference; it stays null until then, and
     * getDataCount and getAlbums treat null as empty.
     */
    private List albums;
    private final RecyclerView recyclerView;
    /**
     * Shared with the hosting screen and holds both the select-mode flag and the chosen albums;
     * every holder reads and writes it.
     */
    private final AlbumSelectionManager selectionManager;

    public AlbumSelectAdapter(BaseActivity activity, RecyclerView recyclerView, AlbumSelectionManager selectionManager) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
    }

    /**
     * Posts a partial change with payload "check" for every row, so bindData takes its payload
     * branch and calls updateVisibility instead of rebinding the cover and texts.
     */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Called from onViewRecycled; only grid holders have their cover cleared through ImageLoader,
     * while list rows keep their image.
     */
    public void releaseHolder(BaseHolder holder) {
        if (holder instanceof SelectableImageHolder) {
            SelectableImageHolder imageHolder = (SelectableImageHolder) holder;
            ImageLoader.clearImage(this.activity, imageHolder.coverImage);
        }
    }

    /**
     * Keeps the caller's list itself, so later edits to it show up here; notifyDataSetChanged
     * makes every row rebind in full.
     */
    public void setData(List list) {
        this.albums = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an id names a slot rather than a particular album.
        return i;
    }
    @Override
    public int getItemViewType(int i) {
        // The type depends only on the global single-mode flag, so all rows share one layout at a
        // time; createItemViewHolder maps 6 to the list holder and anything else to the grid
        // holder.
        if(ToolSettings.getInstance().isSingleMode()){
            return 6;
        }
        return 1;
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        // Estimates the height of any row without needing one on screen; the position is not used,
        // so every row gets the same value.
        int childTotal = 0;
        // UNSPECIFIED specs let the detached view report its natural size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (ToolSettings.getInstance().isSingleMode()) {

            // Decoration is taken from the first attached child, so when nothing is on screen the
            // estimate leaves it out.
            if (recyclerView.getChildCount() > 0) {
                View child = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (child != null && layoutManager != null) {
                    childTotal = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                }
            }
            View item = activity.getLayoutInflater().inflate(LayoutIds.albumListItem, null);
            item.measure(widthSpec, heightSpec);
            int itemView = item.getMeasuredHeight();
            return itemView + childTotal;
        } else {
            View item = activity.getLayoutInflater().inflate(LayoutIds.albumGridItem, null);
            item.measure(widthSpec, heightSpec);
            // Cover width is the content width split by the column count, added to the measured
            // text area; e.g. width 1080, padding 24 on each side and 3 columns give (1080 - 48) /
            // 3 = 344, plus a measured 120 gives 464.
            int itemView = (recyclerView.getWidth() - recyclerView.getPaddingStart() - recyclerView.getPaddingEnd()) / ToolSettings.getInstance().getEffectiveMode();
            itemView  += item.getMeasuredHeight();
            return itemView;
        }
    }

    @Override
    public int getDataCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void bindData(BaseHolder baseHolder, int i, List list) {
        if (baseHolder instanceof SelectableAlbumHolder) {
            SelectableAlbumHolder selectableAlbumHolder = (SelectableAlbumHolder) baseHolder;
            // A non-empty payload list means a partial update such as "check"; only the visibility
            // state is refreshed so the cover is not reloaded.
            if (list != null && !list.isEmpty()) {
                selectableAlbumHolder.updateVisibility();
            } else {
                selectableAlbumHolder.bind((GroupEntity) this.albums.get(i));
            }
        } else if (baseHolder instanceof SelectableImageHolder) {
            SelectableImageHolder selectableImageHolder = (SelectableImageHolder) baseHolder;
            if (list != null && !list.isEmpty()) {
                selectableImageHolder.updateVisibility();
            } else {
                selectableImageHolder.bind((GroupEntity) this.albums.get(i));
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because createItemViewHolder only ever builds BaseHolder subclasses.
        releaseHolder((BaseHolder) holder);
    }

    @Override
    public BaseHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        if (i == 6) {
            // List rows are inflated against the parent so they get its layout params; grid cells
            // below are inflated with no parent.
            return new SelectableAlbumHolder(this.activity.getLayoutInflater().inflate(LayoutIds.albumListItem, viewGroup, false));
        }
        return new SelectableImageHolder(this.inflater.inflate(LayoutIds.albumGridItem, null));
    }

    public void refresh() {
        refreshCheckState();
    }

    /**
     * Returns a new empty list when nothing is set, otherwise the live list itself, so a caller's
     * edits reach the adapter.
     */
    public List getAlbums() {
        if (albums == null) {
            return new ArrayList();
        }
        return this.albums;
    }

    /**
     * Iterates a copy of the list and subtracts the special albums from the full size; e.g. 12
     * albums including one with id 10 give 11.
     */
    public int getSelectableCount() {
        int nonSelectable = 0;
        List<GroupEntity> groups = new ArrayList<>(this.albums);
        for (GroupEntity group : groups) {
            if (isSpecialAlbum(group.getAlbumId()))
                nonSelectable++;
        }
        return this.albums.size() - nonSelectable;
    }
    // Album ids 2 and 10 are not counted as selectable.
    boolean isSpecialAlbum(int i){
        return i == 2 || i == 10;
    }
    /**
     * List-row holder; the whole row takes both taps and long presses, and the handlers act on the
     * entity from the latest bind.
     */
    private class SelectableAlbumHolder extends BaseHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity entity;

        AppCompatImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinMark;
        ImageView secureIcon;
        ColorImageView selectBox;
        TextView nameText;
        TextView countText;

        SelectableAlbumHolder(View root) {
            super(root);
            this.coverImage = root.findViewById(ResourceIds.albumCover);
            this.pinIcon = root.findViewById(ResourceIds.pinIcon);
            this.pinMark = root.findViewById(ResourceIds.pinMark);
            this.secureIcon = root.findViewById(ResourceIds.secureIcon);
            this.selectBox = root.findViewById(ResourceIds.selectBox);
            ColorImageView colorImageView = this.selectBox;
            colorImageView.setLinkedView(root.findViewById(ResourceIds.selectBoxBackground));
            this.nameText = root.findViewById(ResourceIds.albumName);
            this.countText = root.findViewById(ResourceIds.albumCount);
            root.setOnClickListener(this);
            root.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!selectionManager.isSelectMode()) {
                if (this.entity.getAlbumId() == 3) {
                    VideoAlbumActivity.start(activity);
                } else if (this.entity.getAlbumId() == 6) {
                    AddressAlbumActivity.startWithAd(activity);
                } else {
                    AlbumImageActivity.start(activity, this.entity);
                }
            } else {
                int index = getAdapterPosition();
                if (recyclerView != null && index >= 0) {
                    recyclerView.smoothScrollToPosition(index);
                }
                // The new state is the inverse of what the checkbox shows, which updateVisibility
                // last copied from the manager.
                boolean isChecked = !selectBox.isSelected();
                selectionManager.setSelected(this.entity, isChecked);
                refreshCheckState();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(this.entity, true);
                refreshCheckState();
                int i = getAdapterPosition();
                if (i >= 0) {
                    // The position is captured now; the scroll runs 500 ms later, after the
                    // refresh posted above.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(i), 500L);
                }
            }
            return true;
        }

        /**
         * entity must be set first because updateVisibility reads it.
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

        void updateVisibility() {
            pinIcon.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            pinMark.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            // The secure icon needs the app-wide flag, an album AlbumHelper does not mark as
            // special, and a path FileUtils reports as secure.
            boolean secure = AppConfig.secureIconEnabled && !AlbumHelper.isSpecialAlbum(this.entity) && FileUtils.isSecurePath(this.entity.getPath());
            this.secureIcon.setVisibility(secure ? View.VISIBLE : View.GONE);
            // The checkbox shows only in select mode and then mirrors the manager's state for this
            // album.
            if (selectionManager.isSelectMode()) {
                this.selectBox.setVisibility(View.VISIBLE);
                boolean isSelected = selectionManager.isSelected(this.entity);
                this.selectBox.setSelected(isSelected);
            } else
                this.selectBox.setVisibility(View.GONE);

        }
    }

    /**
     * Grid-cell holder; unlike the list row, only the cover image takes taps and long presses.
     */
    private class SelectableImageHolder extends BaseHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView selectIcon;
        GroupEntity entity;
        ClickAnimImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinMark;
        ColorImageView selectBox;
        ImageView secureIcon;
        TextView nameText;
        TextView countText;

        SelectableImageHolder(View root) {
            super(root);
            this.selectIcon = root.findViewById(ResourceIds.selectIcon);
            this.coverImage = root.findViewById(ResourceIds.albumCover);
            this.pinIcon = root.findViewById(ResourceIds.pinIcon);
            this.pinMark = root.findViewById(ResourceIds.pinMark);
            this.selectBox = root.findViewById(ResourceIds.selectBox);
            ColorImageView colorImageView = this.selectBox;
            colorImageView.setLinkedView(root.findViewById(ResourceIds.selectBoxBackground));
            this.secureIcon = root.findViewById(ResourceIds.secureIcon);
            this.coverImage = root.findViewById(ResourceIds.albumCover);
            this.nameText = root.findViewById(ResourceIds.albumName);
            this.countText = root.findViewById(ResourceIds.albumCount);
            this.coverImage.setOnClickListener(this);
            this.coverImage.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            this.coverImage.startClickAnim();
            if (!selectionManager.isSelectMode()) {
                // Outside select mode every album opens the same way, with AppConfig.openType and
                // no routing by album id.
                AlbumImageActivity.startWithType(activity, this.entity, AppConfig.openType);
                return;
            }
            int pos = getAdapterPosition();
            if (recyclerView != null && pos >= 0) {
                recyclerView.smoothScrollToPosition(pos);
            }
            boolean isChecked = !selectBox.isSelected();
            selectionManager.setSelected(this.entity, isChecked);
            refreshCheckState();
        }

        @Override
        public boolean onLongClick(View v) {
            this.coverImage.startClickAnim();
            // When hosted by PickPhotoActivity a long press never starts select mode, though the
            // press is still consumed.
            if (!selectionManager.isSelectMode() && !(activity instanceof PickPhotoActivity)) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(this.entity, true);
                refreshCheckState();
                int i = getAdapterPosition();
                if (recyclerView != null && i >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(i), 500L);
                }
            }
            return true;
        }

        /**
         * entity is assigned after the thumbnail and texts but before updateVisibility, which
         * needs it.
         */
        public void bind(GroupEntity entity) {
            ImageLoader.loadGroupThumbCached(activity, entity, coverImage);
            countText.setText(StringUtils.formatCount(entity.getCount()));
            nameText.setText(entity.getBucketName());
            this.entity = entity;
            updateVisibility();
        }

        void updateVisibility() {
            pinIcon.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            pinMark.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            boolean secure = AppConfig.secureIconEnabled && !AlbumHelper.isSpecialAlbum(this.entity) && FileUtils.isSecurePath(this.entity.getPath());
            this.secureIcon.setVisibility(secure ? View.VISIBLE : View.GONE);
            if (selectionManager.isSelectMode()) {
                selectIcon.setVisibility(View.VISIBLE);
                selectBox.setVisibility(View.VISIBLE);
                boolean isSelected = selectionManager.isSelected(this.entity);
                selectBox.setSelected(isSelected);
                // The select icon drawable follows the same checked state as the checkbox.
                selectIcon.setImageResource(isSelected ? DrawableIds.selectChecked : DrawableIds.selectUnchecked);
            } else {
                selectIcon.setVisibility(View.GONE);
                selectBox.setVisibility(View.GONE);
            }
        }
    }
}
