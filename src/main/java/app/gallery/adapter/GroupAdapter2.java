/*
 * Shows one screen as a single RecyclerView list with up to four sections in a fixed order:
 * images, albums, folders and collections. Each section is a header row followed by its items.
 * setData copies the incoming lists, and rebuildVisibleItems cuts each section down to a collapsed
 * prefix and records the position of each header. getItemViewType, getDataCount and each holder's
 * index maths all read those header positions. Four selectors hold the selection state, and a long
 * press only starts a selection kind when no kind is active. Rows of the other kinds are dimmed
 * and ignore taps while one kind is active, and notifyCheckChanged pushes selection changes with a
 * "check" payload.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.SearchAlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import ui.ViewTint;

import app.album.AlbumSelectionManager;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.AppConfig;
import app.gallery.EntityTextHelper;
import app.gallery.PrivacyState;
import app.gallery.StringUtils;
import app.gallery.TextFormatter;
import app.imageload.ImageLoader;
import app.model.EmptyHolderFourth;
import app.model.MainThreadEventBus;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import util.DensityUtil;
import util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import recycler.ItemHeightProvider;

import widget.CheckableImageView;

/**
 * Implements SlidingSelectLayout.SelectCallback for drag-to-select over image rows, and
 * ItemHeightProvider so the list can ask for a row height by view type without binding a row.
 */
public class GroupAdapter2 extends MediaAdapterBase implements SlidingSelectLayout.SelectCallback, ItemHeightProvider {

    // 图片数据与选择状态
    private final List<ImageEntity> images = new ArrayList<>();
    /**
     * Prefix of images that is actually shown; it equals images when expanded or short enough.
     * Every visible list is a prefix of its full list, so holders index the full lists with the
     * same offset.
     */
    private final List<ImageEntity> visibleImages = new ArrayList<>();
    private final ImageSelection imageSelector;
    // 相册数据与选择状态
    private final List<GroupEntity> albums = new ArrayList<>();
    /**
     * Prefix of albums that is shown, limited to one row unless the section is expanded.
     */
    private final List<GroupEntity> visibleAlbums = new ArrayList<>();
    private final AlbumSelectionManager albumSelector;
    // 文件夹数据与选择状态
    private final List<GroupEntity> folders = new ArrayList<>();
    /**
     * Prefix of folders that is shown, limited the same way as albums.
     */
    private final List<GroupEntity> visibleFolders = new ArrayList<>();
    // 文件夹选择状态
    private final AlbumSelectionManager folderSelector;
    // 收藏夹数据与选择状态
    private final List<GroupEntity> collections = new ArrayList<>();
    /**
     * Prefix of collections that is shown, limited the same way as albums.
     */
    private final List<GroupEntity> visibleCollections = new ArrayList<>();
    private final AlbumSelectionManager collectionSelector;
    // 依赖组件
    private final BaseActivity activity;
    /**
     * Group handed to the preview screen when an image is opened outside selection mode.
     */
    private final GroupEntity group;
    /**
     * Set only by attachViews; ImageHolder.onItemLongClick uses it without a null check, so
     * attachViews must run before image rows are long pressed.
     */
    private SlidingSelectLayout slidingLayout;
    /**
     * Used for finding row views during drag selection and for scrolling a pressed row into view.
     */
    private RecyclerView recyclerView;
    // 滑动选择状态
    private boolean longPressed;
    /**
     * State the current drag applies: the inverse of the anchor row's state when the drag began.
     */
    private boolean startSelected = false;
    /**
     * Adapter position where the current drag began.
     */
    private int rangeStart;
    // 分区折叠状态
    private boolean imagesExpanded;
    private boolean albumsExpanded;
    private boolean foldersExpanded;
    private boolean collectionsExpanded;
    // 分区头位置缓存
    private int imageHeaderPosition = -1;
    private int albumHeaderPosition = -1;
    private int folderHeaderPosition = -1;
    private int collectionHeaderPosition = -1;

    /**
     * 创建适配器并绑定分组实体与选择管理器
     */
    public GroupAdapter2(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.imageSelector = new ImageSelection();
        this.albumSelector = new AlbumSelectionManager();
        this.folderSelector = new AlbumSelectionManager();
        this.collectionSelector = new AlbumSelectionManager();
        // Item ids are plain positions (see getItemId), so an id follows the row slot, not the
        // entity.
        setHasStableIds(true);
    }

    // 从原始数据重建可见项与分区头位置
    private void rebuildVisibleItems() {
        visibleImages.clear();
        visibleAlbums.clear();
        visibleFolders.clear();
        visibleCollections.clear();
        imageHeaderPosition = -1;
        albumHeaderPosition = -1;
        folderHeaderPosition = -1;
        collectionHeaderPosition = -1;
        // 填充可见图片
        int imageLimit = ToolSettings.getInstance().getEffectiveCount() * 3;
        if (imagesExpanded || images.size() <= imageLimit) {
            visibleImages.addAll(images);
        } else {
            visibleImages.addAll(images.subList(0, imageLimit));
        }
        // 设置图片头位置
        if (!visibleImages.isEmpty()) {
            // Images always come first, so their header, when present, is at 0.
            imageHeaderPosition = 0;
        }
        // 填充可见相册
        if (albumsExpanded || albums.size() <= ToolSettings.getInstance().getEffectiveMode()) {
            visibleAlbums.addAll(albums);
        } else {
            visibleAlbums.addAll(albums.subList(0, ToolSettings.getInstance().getEffectiveMode()));
        }
        // 设置相册头位置
        if (!visibleAlbums.isEmpty()) {
            // Each earlier non-empty section takes its header plus its visible items. For example,
            // 9 visible images put the album header at 10, with albums from 11 onward.
            if (imageHeaderPosition == 0) {
                albumHeaderPosition = visibleImages.size() + 1;
            } else {
                albumHeaderPosition = 0;
            }
        }
        // 填充可见文件夹
        if (foldersExpanded || folders.size() <= ToolSettings.getInstance().getEffectiveMode()) {
            visibleFolders.addAll(folders);
        } else {
            visibleFolders.addAll(folders.subList(0, ToolSettings.getInstance().getEffectiveMode()));
        }
        // 设置文件夹头位置
        if (!visibleFolders.isEmpty()) {
            // Adds header plus visible items for each earlier non-empty section. For example, 9
            // images and 4 albums give 10 + 5, so the folder header sits at 15.
            int position = 0;
            if (!visibleImages.isEmpty()) {
                position = visibleImages.size() + 1;
            }
            if (!visibleAlbums.isEmpty()) {
                position += visibleAlbums.size() + 1;
            }
            folderHeaderPosition = position;
        }
        // 填充可见收藏
        if (collectionsExpanded || collections.size() <= ToolSettings.getInstance().getEffectiveMode()) {
            visibleCollections.addAll(collections);
        } else {
            visibleCollections.addAll(collections.subList(0, ToolSettings.getInstance().getEffectiveMode()));
        }
        // 设置收藏头位置
        if (!visibleCollections.isEmpty()) {
            // Same sum over all three earlier sections. With 9 images, 4 albums and no folders,
            // the collection header is at 15.
            int position = 0;
            if (!visibleImages.isEmpty()) {
                position = visibleImages.size() + 1;
            }
            if (!visibleAlbums.isEmpty()) {
                position += visibleAlbums.size() + 1;
            }
            if (!visibleFolders.isEmpty()) {
                position += visibleFolders.size() + 1;
            }
            collectionHeaderPosition = position;
        }
    }

    /**
     * 关联滑动透层与列表
     */
    public void attachViews(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        // A null argument keeps the view attached earlier.
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setSelectCallback(this);
            this.imageSelector.setSlidingLayout(this.slidingLayout);
        }
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
        } else {
            // When no list is given it is looked up inside the sliding layout, so a sliding layout
            // must already be attached or be passed in this call.
            this.recyclerView = this.slidingLayout.findViewById(ResourceIds.recyclerView);
        }
    }

    /**
     * 在当前选择模式下全选或取消全选
     */
    public void selectAll(boolean selected) {
        // Only the first active kind is changed, checked in the order images, albums, folders,
        // collections. Select-all uses the full lists, so rows hidden by collapsing are selected
        // too.
        if (imageSelector.isSelectionMode()) {
            if (!selected) {
                imageSelector.clearSelection();
            } else {
                imageSelector.selectAll(images);
            }
        } else if (albumSelector.isSelecting()) {
            if (!selected) {
                albumSelector.clearSelected();
            } else {
                albumSelector.selectAllGroups(albums);
            }
        } else if (folderSelector.isSelecting()) {
            if (!selected) {
                folderSelector.clearSelected();
            } else {
                folderSelector.selectAllGroups(folders);
            }
        } else if (collectionSelector.isSelecting()) {
            if (!selected) {
                collectionSelector.clearSelected();
            } else {
                collectionSelector.selectAllGroups(collections);
            }
        }
        // Rebinds every row with the check payload so check marks and dimming follow the new
        // state.
        notifyCheckChanged();
    }

    /**
     * 滑动范围选择变更回调
     */
    @Override
    public void onSelectRange(int start, int end) {
        // Drag selection applies only to image rows, and only in image selection mode.
        if (!imageSelector.isSelectionMode())
            return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;
        int min = Math.min(start, end);
        int max = Math.max(start, end);
        boolean selected = false;
        // Each position between the two ends gets a state from its side of the anchor and the drag
        // direction. With anchor 5 and startSelected true, start 5 and end 8 select 5 through 8.
        // Start 8 and end 5 keep 5 selected and clear 6 to 8.
        for (int position = min; position <= max; position++) {
            if (position < rangeStart && start < end) {
                selected = !startSelected;
            } else if (position <= rangeStart || start <= end) {
                selected = startSelected;
            } else {
                selected = !startSelected;
            }
            // While longPressed is set, the anchor row is skipped and keeps the state the long
            // press gave it.
            if (longPressed && position == rangeStart) {
                continue;
            }
            // Only rows with an attached view are updated; positions scrolled off screen are not
            // changed by this loop.
            View child = layoutManager.findViewByPosition(position);
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                // Headers and group rows inside the range are passed over.
                if (holder instanceof ImageHolder) {
                    ((ImageHolder) holder).setItemSelected(selected);
                }
            }
        }
        // 更新末端项
        View child = layoutManager.findViewByPosition(end);
        if (child != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).setItemSelected(selected);
            }
        }
    }

    /**
     * 获取当前选中的列表项
     */
    public List getSelectedList() {
        // Collections, then folders, are returned while they are being selected. Otherwise the
        // album selector's groups are returned, even when album selection is off. Image selections
        // are never returned here.
        if (collectionSelector.isSelecting()) {
            return collectionSelector.getSelectedGroups();
        } else if (folderSelector.isSelecting()) {
            return folderSelector.getSelectedGroups();
        }
        return albumSelector.getSelectedGroups();
    }

    /**
     * 判断是否为相册项位置
     */
    public boolean isAlbumItem(int position) {
        // Album items fill the positions after the album header up to header plus visible count; a
        // header at 10 with 4 visible albums covers 11 to 14.
        return albumHeaderPosition >= 0
                && position > albumHeaderPosition
                && position <= albumHeaderPosition + visibleAlbums.size();
    }

    @Override
    public void onSlideEnd() {
        // 保留空实现以遵循接口契约
    }

    /**
     * 判断是否为分区头位置
     */
    public boolean isTitleItem(int position) {
        // Missing headers are -1, which no real position equals, so empty sections never match.
        return position == imageHeaderPosition
                || position == albumHeaderPosition
                || position == folderHeaderPosition
                || position == collectionHeaderPosition;
    }

    @Override
    public void onSlideStart(int position) {
        // Resets the long-press flag and makes the touched position the anchor for onSelectRange.
        longPressed = false;
        rangeStart = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;
        View child = layoutManager.findViewByPosition(position);
        if (child == null)
            return;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        if (holder instanceof ImageHolder) {
            // The drag applies the opposite of the anchor's current state, so a drag that starts
            // on a selected image deselects. If the anchor has no view or is not an image row, the
            // previous startSelected stays.
            startSelected = !((ImageHolder) holder).imageView.isSelected();
        }
    }

    @Override
    public long getItemId(int position) {
        // Because ids are positions, inserting rows or collapsing a section changes which entity
        // an id refers to.
        return position;
    }

    /**
     * 判断是否为文件夹项位置
     */
    public boolean isFolderItem(int position) {
        return folderHeaderPosition >= 0
                && position > folderHeaderPosition
                && position <= folderHeaderPosition + visibleFolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header checks run before item checks. Anything outside the group sections is an image
        // item (type 2). Types 1, 3, 5 and 7 are the image, album, folder and collection headers;
        // 4, 6 and 8 are album, folder and collection items.
        if (position == imageHeaderPosition)
            return 1;
        if (position == albumHeaderPosition)
            return 3;
        if (isAlbumItem(position))
            return 4;
        if (position == folderHeaderPosition)
            return 5;
        if (isFolderItem(position))
            return 6;
        if (position == collectionHeaderPosition)
            return 7;
        if (isCollectionItem(position))
            return 8;
        return 2;
    }

    /**
     * 判断是否为收藏夹项位置
     */
    public boolean isCollectionItem(int position) {
        // Collections are the last section, so every position after their header counts as a
        // collection item, with no upper bound check.
        return collectionHeaderPosition >= 0
                && position > collectionHeaderPosition;
    }

    @Override
    public int getItemHeight(RecyclerView parent, int viewType) {
        // Unspecified specs let the freshly inflated layout report its natural height without a
        // parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Headers use the measured header layout. Album and collection cells are width /
        // effectiveMode plus the measured caption area: width 1080 and mode 4 give 270 plus that
        // height. Every other type is width / effectiveCount, so 1080 with 3 columns gives 360.
        if (viewType == 1 || viewType == 3 || viewType == 5 || viewType == 7) {
            View headerView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.sectionHeader, null);
            headerView.measure(widthSpec, heightSpec);
            return headerView.getMeasuredHeight();
        } else if (viewType == 4 || viewType == 8) {
            View albumView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.albumItemBottom, null);
            albumView.measure(widthSpec, heightSpec);
            // 计算高度，根据有效的模式计算高度
            return parent.getWidth() / ToolSettings.getInstance().getEffectiveMode() + albumView.getMeasuredHeight();
        } else {
            // 计算高度，根据有效的计数计算高度
            return parent.getWidth() / ToolSettings.getInstance().getEffectiveCount();
        }
    }

    /**
     * 数据集变更，需完整刷新列表
     */
    public void onColumnsChanged() {
        // Collapse limits depend on the ToolSettings counts, so a column change must rebuild the
        // visible prefixes before the full refresh.
        rebuildVisibleItems();
        notifyDataSetChanged();
    }

    /**
     * 设置四类数据并刷新列表
     */
    public void setData(List<ImageEntity> images, List<GroupEntity> albums, List<GroupEntity> folders,
            List<GroupEntity> collections) {
        // Copies the incoming elements into the adapter's own lists, so later adds or removes on
        // the caller's lists don't change the rows.
        this.images.clear();
        this.images.addAll(images);
        this.albums.clear();
        this.albums.addAll(albums);
        this.folders.clear();
        this.folders.addAll(folders);
        this.collections.clear();
        this.collections.addAll(collections);
        // The selectors get the new lists before the rows are rebuilt, so the rebind that follows
        // reads their updated state.
        imageSelector.retainSelected(images);
        albumSelector.retainGroups(albums);
        folderSelector.retainGroups(folders);
        collectionSelector.retainGroups(collections);
        // Full refresh, because section sizes and header positions can all move.
        rebuildVisibleItems();
        notifyDataSetChanged();
    }

    public void exitAlbumSelection() {
        // Only turns album selection off. Every row is then rebound with the check payload to hide
        // checks and undim the other sections; the same holds for the other exit methods.
        albumSelector.setSelecting(false);
        notifyCheckChanged();
    }

    public void exitFolderSelection() {
        folderSelector.setSelecting(false);
        notifyCheckChanged();
    }

    public void exitCollectionSelection() {
        collectionSelector.setSelecting(false);
        notifyCheckChanged();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every holder this adapter creates extends BaseHolder, so the cast holds.
        releaseHolder((BaseHolder) holder);
    }

    public void exitImageSelection() {
        imageSelector.setSelectionMode(false);
        notifyCheckChanged();
    }

    /**
     * 根据类型创建对应的视图持有者
     */
    @Override
    public MediaAdapterBase.BaseHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The four header types share one layout, and the holder keeps the type to choose its
        // title and expand flag. Collection rows reuse the album item layout. Any other type
        // becomes an image row whose view is built in code rather than inflated.
        if (viewType == 1 || viewType == 3 || viewType == 5 || viewType == 7) {
            return new SectionHeaderHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.sectionHeader, parent, false),
                    viewType);
        } else if (viewType == 4) {
            // 相册项
            return new AlbumHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.albumItem, parent, false));
        } else if (viewType == 6) {
            // 文件夹项
            return new FolderHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.folderItem, parent, false));
        } else if (viewType == 8) {
            // 收藏夹项
            return new CollectionHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.albumItem, parent, false));
        } else {
            // 图片项
            return new ImageHolder(new CheckableImageView(parent.getContext()));
        }
    }

    /**
     * 绑定数据到持有者
     */
    @Override
    protected void bindData(MediaAdapterBase.BaseHolder holder, int position, List payloads) {
        if (holder instanceof SectionHeaderHolder) {
            ((SectionHeaderHolder) holder).updateHeader();
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            // An empty payload means a full bind. With the check payload the thumbnail and texts
            // are kept and only the check state is refreshed. Headers and group rows always rebind
            // fully.
            if (payloads == null || payloads.isEmpty()) {
                imageHolder.bind();
            }
            imageHolder.updateSelectionState();
        } else if (holder instanceof AlbumHolder) {
            ((AlbumHolder) holder).bind();
        } else if (holder instanceof FolderHolder) {
            ((FolderHolder) holder).bind();
        } else if (holder instanceof CollectionHolder) {
            ((CollectionHolder) holder).bind();
        }
    }

    public AlbumSelectionManager getAlbumSelector() {
        return albumSelector;
    }

    public int getAlbumCount() {
        return albums.size();
    }

    public int getFolderCount() {
        return folders.size();
    }

    public int getImageCount() {
        return images.size();
    }

    public List<ImageEntity> getImageList() {
        // Returns the adapter's live list, not a copy; the preview calls index into it.
        return images;
    }

    public int getCollectionCount() {
        return collections.size();
    }

    /**
     * 返回图片在列表中的位置（计入分区头），未找到返回 -1
     */
    public int indexOfImage(ImageEntity image) {
        // Searches only the visible prefix and adds one for the image header at 0. An image hidden
        // by collapsing returns -1, the same as an unknown one. The third visible image gives 3.
        int position = 0;
        for (ImageEntity entry : visibleImages) {
            if (entry.equals(image)) {
                return position + 1;
            }
            position++;
        }
        return -1;
    }

    public AlbumSelectionManager getFolderSelector() {
        return folderSelector;
    }

    public AlbumSelectionManager getCollectionSelector() {
        return collectionSelector;
    }

    public ImageSelection getImageSelector() {
        return imageSelector;
    }

    public void notifyCheckChanged() {
        // The check payload makes bindData refresh only the selection state of image rows instead
        // of reloading them.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void clearData() {
        images.clear();
        visibleImages.clear();
        albums.clear();
        visibleAlbums.clear();
        folders.clear();
        visibleFolders.clear();
        collections.clear();
        visibleCollections.clear();
        // After clearing, the rebuild sets every header to -1, so getDataCount becomes 0.
        rebuildVisibleItems();
        notifyDataSetChanged();
    }

    @Override
    protected int getDataCount() {
        int count = 0;
        // Each non-empty section adds its header plus its visible rows. For example, 9 images, 4
        // albums, no folders and 2 collections give 10 + 5 + 0 + 3 = 18.
        if (imageHeaderPosition == 0) {
            count += visibleImages.size() + 1;
        }
        if (albumHeaderPosition >= 0) {
            count += visibleAlbums.size() + 1;
        }
        if (folderHeaderPosition >= 0) {
            count += visibleFolders.size() + 1;
        }
        if (collectionHeaderPosition >= 0) {
            count += visibleCollections.size() + 1;
        }
        return count;
    }

    @Override
    public void onSelectScroll(int position) {
        // 保留空实现以遵循接口契约
    }

    public void releaseHolder(BaseHolder holder) {
        // Only image rows have their view cleared through ImageLoader when recycled.
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clearImage(activity, imageHolder.imageView);
        }
    }

    /**
     * 收藏夹列表项持有者
     */
    private class CollectionHolder extends BaseHolder
            implements View.OnClickListener, View.OnLongClickListener {
        /**
         * checkView shows the check mark; coverView is the selection overlay, shown only while
         * collections are being selected.
         */
        ColorImageView checkView;
        ImageView coverView;
        TextView countView;
        /**
         * Collection last bound to this row; taps and long presses act on it.
         */
        GroupEntity group;
        TextView nameView;
        ClickAnimImageView thumbView;

        CollectionHolder(View view) {
            super(view);
            coverView = view.findViewById(ResourceIds.itemSelectCover);
            thumbView = view.findViewById(ResourceIds.itemThumb);
            checkView = view.findViewById(ResourceIds.itemCheck);
            // Links the check view to its surrounding layout through attachView.
            checkView.attachView(view.findViewById(ResourceIds.itemCheckLayout));
            nameView = view.findViewById(ResourceIds.itemName);
            countView = view.findViewById(ResourceIds.itemCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignored while images, albums or folders are being selected, which matches the dimmed
            // look from updateSelection.
            if (imageSelector.isSelectionMode() || albumSelector.isSelecting() || folderSelector.isSelecting()) {
                return;
            }
            thumbView.playClickAnim();
            // Outside collection selection, a tap posts an event on the main-thread bus and opens
            // the search screen for this collection.
            if (!collectionSelector.isSelecting()) {
                MainThreadEventBus.getInstance().post(EmptyHolderFourth.create());
                SearchAlbumImageActivity.openSearch(activity, group);
                return;
            }
            final int adapterPos = getAdapterPosition();
            if (recyclerView != null && adapterPos >= 0) {
                recyclerView.smoothScrollToPosition(adapterPos);
            }
            // The toggle reads the item view's selected flag, which updateSelection sets from the
            // selector.
            boolean selected = !view.isSelected();
            collectionSelector.setGroupSelected(group, selected);
            notifyCheckChanged();
        }

        @Override
        public boolean onLongClick(View view) {
            thumbView.playClickAnim();
            // The press is always consumed. Collection selection starts only when no selection
            // kind is active, with this collection as the first pick.
            if (imageSelector.isSelectionMode() || albumSelector.isSelecting() || folderSelector.isSelecting()
                    || collectionSelector.isSelecting()) {
                return true;
            }
            collectionSelector.setSelecting(true);
            collectionSelector.setGroupSelected(group, true);
            notifyCheckChanged();
            final int adapterPos = getAdapterPosition();
            if (recyclerView != null && adapterPos >= 0) {
                // The position is captured at press time, and the scroll runs 500 ms later through
                // postDelayed.
                recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPos), 500);
            }
            return true;
        }

        public void bind() {
            // The index counts from the row after the collection header. Because visible lists are
            // prefixes, it addresses the full list directly. Indexes past the end leave the row
            // unbound.
            final int index = getItemIndex();
            if (index >= collections.size()) {
                return;
            }
            group = collections.get(index);
            // The tag holds path plus signature key, so the thumbnail is reloaded only when the
            // group or its signature changes, not on every rebind.
            String key = group.getPath() + "-" + group.getSignatureKey();
            if (!key.equals(thumbView.getTag())) {
                ImageLoader.loadGroupThumbCached(activity, group, thumbView);
                thumbView.setTag(key);
            }
            countView.setText(StringUtils.formatCount(group.getCount()));
            nameView.setText(group.getBucketName());
            updateSelection();
        }

        int getItemIndex() {
            // With the header at 15, position 16 gives index 0.
            return getAdapterPosition() - GroupAdapter2.this.collectionHeaderPosition - 1;
        }

        void updateSelection() {
            // While another kind is being selected, the row is dimmed to 0.2 alpha and its check
            // is hidden.
            if (imageSelector.isSelectionMode() || albumSelector.isSelecting() || folderSelector.isSelecting()) {
                PrivacyState.setItemAlpha(itemView, 0.2f);
                checkView.setVisibility(View.GONE);
                return;
            }

            PrivacyState.setItemAlpha(itemView, 1.0f);
            // The overlay and check appear only during collection selection, and the overlay image
            // follows the selected state.
            if (collectionSelector.isSelecting()) {
                coverView.setVisibility(View.VISIBLE);
                checkView.setVisibility(View.VISIBLE);
                boolean selected = collectionSelector.isGroupSelected(group);
                checkView.setSelected(selected);
                checkView.setCheckedState(selected);
                itemView.setSelected(selected);
                coverView.setImageResource(
                        selected ? DrawableIds.checkSelected : DrawableIds.checkUnselected);
            } else {
                coverView.setVisibility(View.GONE);
                checkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 文件夹列表项持有者
     */
    private class FolderHolder extends MediaAdapterBase.BaseHolder
            implements View.OnClickListener, View.OnLongClickListener {
        ColorImageView checkView;
        GroupCoverView coverView;
        GroupEntity group;
        TextView nameView;

        FolderHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ResourceIds.itemCover);
            checkView = itemView.findViewById(ResourceIds.itemCheck);
            checkView.attachView(itemView.findViewById(ResourceIds.itemCheckLayout));
            nameView = itemView.findViewById(ResourceIds.itemName);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Rounds the cover with 8 dp converted to pixels for this display.
            ViewTint.setRoundRadius(coverView, DensityUtil.dp2px(activity, 8.0f));
        }

        @Override
        public void onClick(View view) {
            // Ignored while images, albums or collections are being selected.
            if (imageSelector.isSelectionMode() || albumSelector.isSelecting() || collectionSelector.isSelecting()) {
                return;
            }
            coverView.playClickAnimation();
            // Outside folder selection, a tap opens the group list screen in the mode set in
            // AppConfig.
            if (!folderSelector.isSelecting()) {
                GroupListActivity.launch(activity, group, AppConfig.groupListMode);
                return;
            }
            int adapterPos = getAdapterPosition();
            if (recyclerView != null && adapterPos >= 0) {
                recyclerView.smoothScrollToPosition(adapterPos);
            }
            // The new state is the opposite of the check view's current selected flag.
            folderSelector.setGroupSelected(group, !checkView.isSelected());
            notifyCheckChanged();
        }

        @Override
        public boolean onLongClick(View view) {
            // The press is always consumed. Folder selection starts only when nothing is being
            // selected, with this folder picked.
            if (imageSelector.isSelectionMode() || albumSelector.isSelecting() || folderSelector.isSelecting()
                    || collectionSelector.isSelecting()) {
                return true;
            }
            folderSelector.setSelecting(true);
            folderSelector.setGroupSelected(group, true);
            notifyCheckChanged();
            final int adapterPos = getAdapterPosition();
            // Scrolls the pressed folder into view 500 ms later, using the position captured at
            // press time.
            if (adapterPos >= 0) {
                recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPos), 500);
            }
            return true;
        }

        public void bind() {
            int index = getItemIndex();
            // Rows whose index is past the folder list are left unbound.
            if (index < folders.size()) {
                group = folders.get(index);
                // The cover view gets the folder's list of cover albums instead of a single
                // thumbnail.
                coverView.setCoverList(activity, group.getCoverAlbumList());
                updateSelection();
                nameView.setText(group.getBucketName());
            }
        }

        int getItemIndex() {
            return getAdapterPosition() - folderHeaderPosition - 1;
        }

        /**
         * Folder rows have no overlay image, only the check view.
         */
        void updateSelection() {
            if (imageSelector.isSelectionMode() || albumSelector.isSelecting() || collectionSelector.isSelecting()) {
                PrivacyState.setItemAlpha(itemView, 0.2f);
                checkView.setVisibility(View.GONE);
            } else {
                PrivacyState.setItemAlpha(itemView, 1.0f);
                if (folderSelector.isSelecting()) {
                    checkView.setVisibility(View.VISIBLE);
                    boolean selected = folderSelector.isGroupSelected(group);
                    checkView.setSelected(selected);
                } else {
                    checkView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 相册列表项持有者
     */
    private class AlbumHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView badgeView;
        ImageView coverView;
        ColorImageView checkView;
        GroupEntity group;
        TextView countView;
        TextView nameView;
        ClickAnimImageView thumbView;

        AlbumHolder(View view) {
            super(view);
            coverView = view.findViewById(ResourceIds.itemSelectCover);
            checkView = view.findViewById(ResourceIds.itemCheck);
            checkView.attachView(view.findViewById(ResourceIds.itemCheckLayout));
            badgeView = view.findViewById(ResourceIds.itemBadge);
            thumbView = view.findViewById(ResourceIds.itemThumb);
            nameView = view.findViewById(ResourceIds.itemName);
            countView = view.findViewById(ResourceIds.itemCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignored while images, folders or collections are being selected.
            if (imageSelector.isSelectionMode() || folderSelector.isSelecting() || collectionSelector.isSelecting()) {
                return;
            }
            thumbView.playClickAnim();
            // Outside album selection, a tap posts the bus event and opens the search screen for
            // the album, the same path collections take.
            if (!albumSelector.isSelecting()) {
                MainThreadEventBus.getInstance().post(EmptyHolderFourth.create());
                SearchAlbumImageActivity.openSearch(activity, group);
                return;
            }
            int adapterPos = getAdapterPosition();
            if (recyclerView != null && adapterPos >= 0) {
                recyclerView.smoothScrollToPosition(adapterPos);
            }
            // The new state is the opposite of the check view's current selected flag.
            boolean selected = !checkView.isSelected();
            albumSelector.setGroupSelected(group, selected);
            notifyCheckChanged();
        }

        @Override
        public boolean onLongClick(View view) {
            thumbView.playClickAnim();
            // The press is always consumed. Album selection starts only when no selection kind is
            // active, with this album picked and scrolled to 500 ms later.
            if (imageSelector.isSelectionMode() || albumSelector.isSelecting() || folderSelector.isSelecting()
                    || collectionSelector.isSelecting()) {
                return true;
            }
            albumSelector.setSelecting(true);
            albumSelector.setGroupSelected(group, true);
            notifyCheckChanged();
            final int adapterPos = getAdapterPosition();
            if (recyclerView != null && adapterPos >= 0) {
                recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPos), 500);
            }
            return true;
        }

        public void bind() {
            final int index = getItemIndex();
            // The index counts from the row after the album header; indexes past the full list
            // leave the row unbound.
            if (index >= albums.size()) {
                return;
            }
            group = albums.get(index);
            String key = group.getPath() + "-" + group.getSignatureKey();
            // The thumbnail is reloaded only when the path-plus-signature key differs from the tag
            // stored at the last load.
            if (!key.equals(thumbView.getTag())) {
                ImageLoader.loadGroupThumbCached(activity, group, thumbView);
                thumbView.setTag(key);
            }
            // 显示徽章
            boolean isPrivate = AppConfig.showPrivateBadge && FileUtils.isPrivatePath(group.getPath());
            // The badge appears only when the AppConfig setting is on and FileUtils treats the
            // album path as private.
            badgeView.setVisibility(isPrivate ? View.VISIBLE : View.GONE);
            countView.setText(StringUtils.formatCount(group.getCount()));
            nameView.setText(group.getBucketName());
            updateSelection();
        }

        int getItemIndex() {
            // With the album header at 10, position 11 gives index 0.
            return getAdapterPosition() - GroupAdapter2.this.albumHeaderPosition - 1;
        }

        void updateSelection() {
            // While another kind is being selected, the row is dimmed to 0.2 alpha and its check
            // is hidden.
            if (imageSelector.isSelectionMode() || folderSelector.isSelecting() || collectionSelector.isSelecting()) {
                PrivacyState.setItemAlpha(itemView, 0.2f);
                checkView.setVisibility(View.GONE);
                return;
            }

            PrivacyState.setItemAlpha(itemView, 1.0f);
            // The overlay and check appear only during album selection, and the overlay image
            // follows the selected state.
            if (albumSelector.isSelecting()) {
                coverView.setVisibility(View.VISIBLE);
                checkView.setVisibility(View.VISIBLE);
                boolean selected = albumSelector.isGroupSelected(group);
                checkView.setSelected(selected);
                coverView.setImageResource(
                        selected ? DrawableIds.checkSelected : DrawableIds.checkUnselected);
            } else {
                coverView.setVisibility(View.GONE);
                checkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分区头视图：标题 + 展开/收起操作，仅在图片、相册、文件夹、收藏四种类型上显示
     */
    private class SectionHeaderHolder extends BaseHolder implements View.OnClickListener {
        TextView titleView;
        TextView countView;
        TextView actionView;
        /**
         * headerType is the view type (1, 3, 5 or 7) and decides which section the title, count
         * and expand flag refer to.
         */
        int headerType;

        SectionHeaderHolder(View view, int type) {
            super(view);
            headerType = type;
            titleView = view.findViewById(ResourceIds.headerTitle);
            countView = view.findViewById(ResourceIds.headerCount);
            // Type 3, and any other value, falls through to the albums title.
            if (type == 1) {
                titleView.setText(StringIds.sectionImages);
            } else if (type == 5) {
                titleView.setText(StringIds.sectionFolders);
            } else if (type == 7) {
                titleView.setText(StringIds.sectionCollections);
            } else {
                titleView.setText(StringIds.sectionAlbums);
            }
            actionView = view.findViewById(ResourceIds.headerAction);
            actionView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The expanded state is the action view's own selected flag flipped, and it is copied
            // into the matching section flag.
            boolean expanded = !actionView.isSelected();
            actionView.setSelected(expanded);
            actionView.setText(expanded ? StringIds.actionCollapse : StringIds.actionExpand);
            if (headerType == 1) {
                imagesExpanded = expanded;
            } else if (headerType == 5) {
                foldersExpanded = expanded;
            } else if (headerType == 7) {
                collectionsExpanded = expanded;
            } else {
                albumsExpanded = expanded;
            }
            // Rebuilding changes how many rows follow, so the whole list is refreshed.
            rebuildVisibleItems();
            notifyDataSetChanged();
        }

        void updateHeader() {
            if (headerType == 1) {
                // Counts show the full list sizes, not the collapsed ones.
                countView.setText(activity.getString(StringIds.countFormat, images.size()));
            } else if (headerType == 5) {
                countView.setText(activity.getString(StringIds.countFormat, folders.size()));
            } else if (headerType == 7) {
                countView.setText(activity.getString(StringIds.countFormat, collections.size()));
            } else {
                countView.setText(activity.getString(StringIds.countFormat, albums.size()));
            }
            boolean needAction = false;
            // The action only matters when the full list exceeds its collapse limit; with 3
            // columns, images need more than 9.
            if (headerType == 1 && images.size() > ToolSettings.getInstance().getEffectiveCount() * 3) {
                needAction = true;
            } else if (headerType == 3
                    && albums.size() > ToolSettings.getInstance().getEffectiveMode()) {
                needAction = true;
            } else if (headerType == 5
                    && folders.size() > ToolSettings.getInstance().getEffectiveMode()) {
                needAction = true;
            } else if (headerType == 7
                    && collections.size() > ToolSettings.getInstance().getEffectiveMode()) {
                needAction = true;
            }
            if (!needAction) {
                // With no action, the view is made transparent rather than removed, so it keeps
                // its place in the header layout.
                actionView.setAlpha(0f);
            } else {
                // A header is locked while a different selection kind is active; its own kind
                // doesn't lock it. A locked action is disabled and drawn at 0.2 alpha.
                boolean locked = (headerType == 1 && (albumSelector.isSelecting() || collectionSelector.isSelecting()
                        || folderSelector.isSelecting()))
                        || (headerType == 3 && (imageSelector.isSelectionMode()
                                || folderSelector.isSelecting() || collectionSelector.isSelecting()))
                        || (headerType == 5 && (imageSelector.isSelectionMode()
                                || albumSelector.isSelecting() || collectionSelector.isSelecting()))
                        || (headerType == 7 && (albumSelector.isSelecting() || folderSelector.isSelecting()
                                || imageSelector.isSelectionMode()));
                if (locked) {
                    actionView.setEnabled(false);
                    actionView.setAlpha(0.2f);
                } else {
                    actionView.setEnabled(true);
                    actionView.setAlpha(1f);
                }
            }
        }
    }

    /**
     * 图片列表项持有者
     */
    private class ImageHolder extends MediaAdapterBase.BaseHolder
            implements CheckableImageView.CheckableListener {
        /**
         * The row's item view is the checkable image itself, passed in by createItemViewHolder.
         */
        CheckableImageView imageView;
        ImageEntity image;

        ImageHolder(View view) {
            super(view);
            imageView = (CheckableImageView) view;
            // The holder receives taps and long presses through the checkable listener instead of
            // plain view listeners.
            imageView.setCheckableListener(this);
        }

        @Override
        public void onItemLongClick(boolean selected) {
            imageView.startClickAnim();
            // Turns on drag selection in the sliding layout, which attachViews must have set.
            slidingLayout.setSlideSelectEnabled(true);
            // When any selection is already active, a long press only toggles this image.
            if (albumSelector.isSelecting() || folderSelector.isSelecting() || imageSelector.isSelectionMode()
                    || collectionSelector.isSelecting()) {
                setItemSelected(!imageView.isSelected());
                return;
            }
            // Otherwise image selection starts with this image picked, longPressed is set so the
            // drag leaves it alone, and the row is scrolled into view 500 ms later.
            imageSelector.setSelectionMode(true);
            longPressed = true;
            imageSelector.setSelected(image, true);
            notifyCheckChanged();
            final int adapterPos = getAdapterPosition();
            if (recyclerView != null && adapterPos >= 0) {
                recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPos), 500);
            }
        }

        void bind() {
            // Images are the first section, so with a header the data index is position minus one;
            // position 1 is image 0.
            int position = getAdjustedPosition();
            if (position >= images.size()) {
                return;
            }
            image = images.get(position);
            ImageLoader.loadImageThumb(activity, image, imageView);
            // Non-image entries show their formatted duration. Images clear the text so a reused
            // view doesn't keep an old duration.
            if (!image.isImage()) {
                imageView.setDurationText(TextFormatter.formatDuration(image.getDuration()));
            } else {
                imageView.setDurationText("");
            }
            imageView.setFavorite(image.isFavorite());
            imageView.setLabel(EntityTextHelper.getLabel(image));
            updateSelectionState();
        }

        int getAdjustedPosition() {
            return imageHeaderPosition >= 0 ? getAdapterPosition() - 1 : getAdapterPosition();
        }

        void setItemSelected(boolean selected) {
            // Updates the selector and the view together, then rebinds only this row with the
            // check payload.
            imageSelector.setSelected(image, selected);
            imageView.setSelected(selected);
            notifyItemChanged(getAdapterPosition(), "check");
        }

        void updateSelectionState() {
            // Compact mode is used when fewer than 5 columns are shown.
            imageView.setCompactMode(ToolSettings.getInstance().getEffectiveCount() < 5);
            // During group selection, image rows are dimmed to 0.2 alpha and their checks hidden.
            if (albumSelector.isSelecting() || folderSelector.isSelecting() || collectionSelector.isSelecting()) {
                PrivacyState.setItemAlpha(itemView, 0.2f);
                imageView.setCheckVisible(false);
                return;
            }

            PrivacyState.setItemAlpha(itemView, 1.0f);
            // Outside image selection the check is hidden and the selected look cleared, so a
            // reused row doesn't keep an old mark.
            if (imageSelector.isSelectionMode()) {
                imageView.setCheckVisible(true);
                boolean selected = imageSelector.isSelected(image);
                imageView.setSelected(selected);
            } else {
                imageView.setCheckVisible(false);
                imageView.setSelected(false);
            }
        }

        @Override
        public void onItemClick(boolean selected) {
            // Taps do nothing while albums, folders or collections are being selected.
            if (albumSelector.isSelecting() || folderSelector.isSelecting() || collectionSelector.isSelecting()) {
                return;
            }
            if (imageSelector.isSelectionMode()) {
                // In image selection, when the listener reports true, the preview opens at this
                // image's index in the full list together with the selector. Otherwise the image
                // is toggled and scrolled into view.
                if (selected) {
                    MainThreadEventBus.getInstance().post(EmptyHolderFourth.create());
                    List<ImageEntity> list = getImageList();
                    ((BasePreviewActivity) activity).openPreviewAt(list, list.indexOf(image), imageSelector);
                } else {
                    imageView.startClickAnim();
                    final int adapterPos = getAdapterPosition();
                    if (recyclerView != null && adapterPos >= 0) {
                        recyclerView.smoothScrollToPosition(adapterPos);
                    }
                    setItemSelected(!imageView.isSelected());
                }
            } else {
                // Outside selection, the preview opens with this screen's group. Both preview
                // calls cast the activity, so it must be a BasePreviewActivity.
                MainThreadEventBus.getInstance().post(EmptyHolderFourth.create());
                List<ImageEntity> list = getImageList();
                ((BasePreviewActivity) activity).openPreview(list, list.indexOf(image), group);
            }
        }
    }
}
