/*
 * Shows the main album grid: a header, album entries and grouped images, all in one RecyclerView
 * driven by ImageListAdapter2. loadInBackground collects the repository groups, the images built
 * from entries without a group name and the bucket albums into an ItemLists. onDataLoaded passes
 * these to the adapter and settles the loading, empty and progress views. The adapter holds two
 * helpers: the select helper, whose selected paths are turned into images, and the edit helper,
 * which holds image entries. Bus events, received between attach and detach, trigger reloads or
 * span-count changes.
 */
package app.gallery.page;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.ImageSelection;
import app.album.ToolSettings;

import bus.Subscribe;

import app.gallery.adapter.ImageListAdapter2;
import repository.BucketRepository;
import app.gallery.db.DataManager;
import app.helper.ProgressHelper;

import app.model.AlbumChangeEvent;
import app.model.AlbumColumnsChangeEvent;
import app.model.AlbumDataChangeEvent;
import app.model.DateViewChangeEvent;
import app.model.EmptyHolderFifth;
import app.model.EmptyHolderFirst;
import app.model.FlagConfig;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;

import util.DensityUtil;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class ImageGridPage2 extends BaseAlbumPage {
    private ImageListAdapter2 adapter;

    public ImageGridPage2(BaseGalleryActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public int scrollToEntity(ImageEntity imageEntity) {
        // Returns 0, not a negative index, when the adapter or list is not set up yet. Otherwise
        // it returns the adapter position, negative when the image is absent, and scrolls only for
        // a found position.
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
    public void refreshContent() {
        adapter.exitEditMode();
    }

    @Override
    protected void selectAll(boolean isSelectAll) {
        adapter.selectAll(isSelectAll);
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
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    protected List getCheckedItems() {
        // Returned as a new list, so later selection changes do not alter it.
        return new ArrayList<>(adapter.getEditHelper().getSelectedItems());
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    protected List getCurrentItems() {
        // Images picked through the edit helper come first, followed by images looked up from the
        // select helper's paths. The repository is queried only when there are paths.
        List<ImageEntity> result = new ArrayList<>(adapter.getEditHelper().getSelectedItems());
        if (!getSelectionManager().getSelectedPaths().isEmpty()) {
            result.addAll(BucketRepository.getInstance().getImagesByPaths(getSelectionManager().getSelectedPaths()));
        }
        return result;
    }

    @Override
    protected void initData() {
        // The adapter and its listeners are created once. The touch helper, layout manager, span
        // lookup, decoration and bottom space below are set on every call.
        if (adapter == null) {
            adapter = new ImageListAdapter2(activity);
            adapter.setSlidingLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getEditHelper().setListener(privacyListener);
            adapter.getSelectHelper().addListener(selectionListener);
        }
        // Drag selection is offered only on normal items, and its long-press start is disabled.
        SelectionCallback selectionCallback = new SelectionCallback((position) -> adapter.isNormalItem(position));
        ItemTouchHelper touchHelper = new ItemTouchHelper(selectionCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        selectionCallback.setLongPressEnabled(false);
        adapter.setRecyclerView(recyclerView, touchHelper);
        // The span count is the column count times the mode, so both item widths divide the row
        // evenly. With count 4 and mode 3 there are 12 spans: a header takes 12, a normal item 4
        // (three per row) and any other item 3 (four per row).
        gridLayoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount() * ToolSettings.getInstance().getEffectiveMode());
        recyclerView.setLayoutManager(gridLayoutManager);
        // Headers span the full row; the two item kinds share it by mode or by column count.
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
        recyclerView.addItemDecoration(new GridItemDecoration(activity, adapter, adapter));
        recyclerView.setBottomSpace(DensityUtil.dpToPx(activity, 40f));
    }

    @Override
    protected void onRefresh() {
        adapter.refresh();
    }

    @Override
    public View getCurrentView() {
        int position = activity.getDisplayMode();
        if (position >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    protected void deleteItems() {
        adapter.enterEditMode();
    }

    @Subscribe
    public void onAlbumChange(AlbumChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onAlbumColumnsChange(AlbumColumnsChangeEvent event) {
        if (gridLayoutManager != null) {
            // Same span recalculation as in initData, after which the adapter is refreshed.
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount() * ToolSettings.getInstance().getEffectiveMode());
            adapter.refresh();
        }
    }

    @Subscribe
    public void onColumnsChange(FlagConfig event) {
        if (gridLayoutManager != null) {
            // FlagConfig events resize the grid in the same way as album column changes.
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount() * ToolSettings.getInstance().getEffectiveMode());
            adapter.refresh();
        }
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(IndexedEntity event) {
        reload();
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onPrivacySortChange(EmptyHolderFirst emptyHolderFirst) {
        reload();
    }

    @Subscribe
    public void onSecuritySetFinish(EmptyHolderFifth emptyHolderFifth) {
        // Only the privacy tip is hidden; no reload happens.
        if (privacyTipView != null) {
            privacyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Object loadInBackground() {
        ItemLists itemLists = new ItemLists();
        // groups keeps every entry from the repository, and it becomes selectedItems in
        // onDataLoaded.
        itemLists.groups = BucketRepository.getInstance().getGroups(false);
        itemLists.videos = new ArrayList<>();
        for (ImageEntity imageEntity : (List<ImageEntity>) itemLists.groups) {
            // Entries in no private album are collected into videos, and only that subset is
            // passed to groupImages.
            if (TextUtils.isEmpty(imageEntity.getGroupName())) {
                itemLists.videos.add(imageEntity);
            }
        }
        // albums is also published as AlbumHelper.pendingGroups, as GroupImagePage does with its
        // stored albums.
        itemLists.images = AlbumHelper.groupImages(itemLists.videos);
        itemLists.albums = AlbumHelper.getBucketGroups();
        AlbumHelper.pendingGroups = itemLists.albums;
        // The selected count is read from DataManager in the same pass as the lists.
        selectedCount = DataManager.getInstance().getSelectedCount();
        return itemLists;
    }

    @Override
    public boolean isCacheable() {
        // Being in edit selection mode counts as handled: that mode is left and true returned;
        // otherwise the result is false.
        if (adapter.getEditHelper().isSelectionMode()) {
            adapter.exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        ItemLists itemLists = (ItemLists) data;
        // selectedItems receives the full group list, not only the entries without a group name.
        selectedItems = itemLists.groups;
        adapter.setData(itemLists.albums, itemLists.images);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        // The header view is added on every load.
        recyclerView.addHeaderView(groupHeaderView);
        // With no albums and no images, emptyView is hidden. Otherwise it is shown, unless the
        // edit helper is in selection mode, in which case its visibility stays as it was.
        if (itemLists.albums.isEmpty() && itemLists.images.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else if (!adapter.getEditHelper().isSelectionMode()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The progress helper is created on the first load and shown after every load.
        if (progressHelper == null) {
            progressHelper = new ProgressHelper(activity);
        }
        progressHelper.show();
    }

}
