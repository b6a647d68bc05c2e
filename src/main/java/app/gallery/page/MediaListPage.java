/*
 * Shows one grid that mixes groups with images that have no group name, backed by
 * MediaListAdapter. loadInBackground gathers every image from BucketRepository, splits out and
 * sorts the ungrouped ones, and fetches the bucket groups; onDataLoaded passes both lists to the
 * adapter. The base-class hooks for items, selection, select-all and deletion delegate to the
 * adapter and its edit and select helpers. While the page is attached, events either reload it or
 * recompute the grid span count.
 */
package app.gallery.page;

import app.gallery.db.DataManager;
import repository.BucketRepository;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AlbumDataChangeEvent;
import app.model.IndexedEntity;
import app.model.MediaDataChangeEvent;
import app.model.FlagConfig;
import app.model.AlbumChangeEvent;
import app.model.AlbumColumnsChangeEvent;
import app.model.EmptyHolderFirst;
import app.model.EmptyHolderFifth;
import app.model.MainThreadEventBus;
import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.adapter.MediaListAdapter;
import app.gallery.AppSettings;
import app.helper.ProgressHelper;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SelectionCallback;
import com.prisario.gallery.view.recyclerview.AdapterItemDecoration;

import java.util.ArrayList;
import java.util.List;

import bus.Subscribe;

public class MediaListPage extends BaseAlbumPage {

    private MediaListAdapter adapter;

    public MediaListPage(BaseGalleryActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public int scrollToEntity(ImageEntity imageEntity) {
        // Returns 0 before initData has created the adapter. Otherwise it returns the adapter
        // position, which is negative when the entity is absent, in which case nothing scrolls.
        if (adapter == null || recyclerView == null) {
            return 0;
        }
        int position = adapter.positionOf(imageEntity);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }

    @Override
    protected void onRefresh() {
        adapter.refresh();
    }

    @Override
    protected List getAlbums() {
        return adapter.getItems();
    }

    @Override
    protected List getSubItems() {
        return adapter.getImages();
    }

    @Override
    protected AlbumSelectionManager getSelectionManager() {
        return adapter.getSelectHelper();
    }

    @Override
    protected ImageSelection getSelectionRecord() {
        return adapter.getEditHelper();
    }

    @Override
    protected void selectAll(boolean select) {
        adapter.selectAll(select);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        MainThreadEventBus.getInstance().register(this);
    }

    /**
     * The adapter and its two selection listeners are set up only on the first call. The touch
     * callback accepts only positions the adapter reports as normal items, and dragging is turned
     * off right after the helper is attached.
     */
    @Override
    protected void initData() {
        if (adapter == null) {
            adapter = new MediaListAdapter(activity);
            adapter.setSlidingLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getEditHelper().setListener(privacyListener);
            adapter.getSelectHelper().setListener(selectionListener);
        }
        SelectionCallback selectionCallback = new SelectionCallback(position -> adapter.isNormalItem(position));
        ItemTouchHelper touchHelper = new ItemTouchHelper(selectionCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        selectionCallback.setDragEnabled(false);
        adapter.setRecyclerView(recyclerView, touchHelper);
        // Total spans are column count times mode, so both cell sizes divide evenly. With count 4
        // and mode 3 there are 12 spans: a section header takes 12, a normal item 12/3 = 4 (three
        // per row) and any other item 12/4 = 3 (four per row).
        gridLayoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount() * ToolSettings.getInstance().getEffectiveMode());
        recyclerView.setLayoutManager(gridLayoutManager);
        // full-width rows, album-sized cells, or image-sized cells
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isSectionHeader(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                if (adapter.isNormalItem(position)) {
                    return gridLayoutManager.getSpanCount() / ToolSettings.getInstance().getEffectiveMode();
                }
                return gridLayoutManager.getSpanCount() / ToolSettings.getInstance().getEffectiveCount();
            }
        });
        recyclerView.addItemDecoration(new AdapterItemDecoration(activity, adapter));
    }

    @Override
    protected void deleteItems() {
        adapter.enterEditMode();
    }

    /**
     * selectedItems keeps the full image list, while the adapter gets the groups and the ungrouped
     * images. groupHeaderView serves as the RecyclerView's empty view. emptyView is hidden when
     * both lists are empty, shown when there is content and the edit helper is not in selection
     * mode, and otherwise left unchanged. ProgressHelper is created once and updated on each load.
     */
    @Override
    protected void onDataLoaded(Object data) {
        ItemLists lists = (ItemLists) data;
        selectedItems = lists.groups;
        adapter.setData(lists.albums, lists.videos);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setEmptyView(groupHeaderView);
        if (lists.albums.isEmpty() && lists.videos.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else if (!adapter.getEditHelper().isSelectionMode()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (progressHelper == null){
            progressHelper = new ProgressHelper(activity);
        }
        progressHelper.update();
    }

    /**
     * Combines the individually selected images with all images of every selected group;
     * BucketRepository is queried only when at least one group is selected.
     */
    @Override
    protected List getCurrentItems() {
        List<ImageEntity> visibleList = new ArrayList<>(adapter.getEditHelper().getSelectedItems());
        if (!getSelectionManager().getSelectedGroups().isEmpty()) {
            visibleList.addAll(BucketRepository.getInstance().getImagesOf(getSelectionManager().getSelectedGroups()));
        }
        return visibleList;
    }

    @Override
    public boolean isCacheable() {
        if (adapter.getEditHelper().isSelectionMode()) {
            adapter.exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void refreshContent() {
        adapter.exitEditMode();
    }

    /**
     * Copies the selected items into a new list; unlike getCurrentItems, it leaves out the images
     * of selected groups.
     */
    @Override
    protected List getCheckedItems() {
        return new ArrayList(adapter.getEditHelper().getSelectedItems());
    }

    /**
     * AlbumHelper.pendingGroups is set to the same list as lists.albums, and selectedCount is
     * refreshed from DataManager on the same load.
     */
    @Override
    protected Object loadInBackground() {
        ItemLists lists = new ItemLists();
        lists.groups = BucketRepository.getInstance().getImages(false);
        lists.videos = new ArrayList<>();
        // items without a group name are listed on their own
        for (ImageEntity imageEntity : (List<ImageEntity>) lists.groups) {
            if (TextUtils.isEmpty(imageEntity.getGroupName())) {
                lists.videos.add(imageEntity);
            }
        }
        int privateGridSortType = AppSettings.getInstance().getPrivateGridSortType();
        boolean isPrivacyGridSortReverse = AppSettings.getInstance().isPrivacyGridSortReverse();
        // Only the ungrouped images are sorted, using the saved sort type and reverse flag.
        AlbumHelper.sortImages(lists.videos, privateGridSortType, isPrivacyGridSortReverse);
        AlbumHelper.pendingGroups = lists.albums = AlbumHelper.getBucketGroups();
        selectedCount = DataManager.getInstance().getSelectedCount();
        return lists;
    }

    @Subscribe
    public void onPrivacySortChange(EmptyHolderFirst event) {
        reload();
    }

    @Subscribe
    public void onAlbumColumnsChange(AlbumColumnsChangeEvent albumColumnsChangeEvent) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount() * ToolSettings.getInstance().getEffectiveMode());
            adapter.refresh();
        }
    }

    @Subscribe
    public void onColumnsChange(FlagConfig colChanged) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount() * ToolSettings.getInstance().getEffectiveMode());
            adapter.refresh();
        }
    }

    @Subscribe
    public void onSecuritySetFinish(EmptyHolderFifth securitySetFinished) {
        if (privacyTipView != null) {
            privacyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Subscribe
    public void onAlbumChange(AlbumChangeEvent albumChangeEvent) {
        reload();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent dataChangeEvent) {
        reload();
    }

    @Subscribe
    public void onDataChange(IndexedEntity indexedEntity) {
        reload();
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent mediaDataChangeEvent) {
        reload();
    }

    @Override
    public View getCurrentView() {
        View view;
        int displayMode = activity.getDisplayMode();
        if (displayMode >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(displayMode);
            if (viewHolder != null) {
                view = viewHolder.itemView;
                return view;
            }
        }
        view = null;
        return view;
    }

}
