/*
 * Shows one group of media (a `GroupEntity` of type 3 titled with the all-videos string) as a
 * grid. The group's images come from `DataManager` through `loadInBackground`, and `onDataLoaded`
 * copies them into `items` for the adapter. The column count is read from `ToolSettings`.
 * Selection lives in the adapter's selection manager, which calls back into this page; those
 * callbacks update the select title bar, the select-all toggle and `isSelectAll`, which then
 * decides the favourite/unfavourite menu entry. While the page is attached it listens on
 * `MainThreadEventBus`: column changes reset the span count and data events trigger `reload`.
 */
package app.gallery.page;

import app.gallery.db.DataManager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.ImageSelection;
import app.album.ToolSettings;
import app.dialog.DialogHelper;
import bus.Subscribe;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.model.FlagConfig;
import app.model.EmptyHolderSeventh;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;
import app.gallery.adapter.GroupImageAdapter;
import app.popup.ItemMenuManager;
import menu.MenuItem;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import util.DensityUtil;
import util.ToastUtils;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AlbumPage extends BaseContentPage implements ImageSelection.SelectionListener {
    private final GroupEntity group;
    /**
     * Raw list kept for the page's lifetime; each load clears and refills it, so the adapter
     * always receives this same instance.
     */
    private final List items = new ArrayList();
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private AutoRefreshLayout refreshLayout;
    private GroupImageAdapter adapter;
    private SlidingSelectLayout selectLayout;
    private GridLayoutManager layoutManager;
    /**
     * Result of `areAllSelectedValid` from the last count change; it picks the favourite or
     * unfavourite label in `getTopItems` and the flag passed to `setFavorite`.
     */
    private boolean isSelectAll;

    public AlbumPage(BaseGalleryActivity activity) {
        super(activity);
        // The same group is handed to the adapter and to `DataManager` when loading.
        group = new GroupEntity(3, activity.getString(StringIds.all_videos));
        // `initTopViews` must run before `setupRecyclerView`, because the latter uses
        // `recyclerView` and `selectLayout`, which are only looked up here; reversing the order
        // would dereference nulls.
        initTopViews();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The span count is read once here; later changes reach the grid only through
        // `onColumnsChange`.
        layoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(layoutManager);
        // The null check means the adapter, its layout binding and the selection listener are set
        // up only once.
        if (adapter == null) {
            adapter = new GroupImageAdapter(activity, group);
            adapter.bindLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            // Registering this page routes `onCountChanged`, `onModeChanged` and
            // `onSelectionCleared` from the selection manager to the methods below.
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new GridItemDecoration(activity, adapter, adapter));
        recyclerView.setBottomSpace(DensityUtil.dp2px(activity, 40f));
    }

    private void initTopViews() {
        // The title bar, page body and bottom bar are inflated without a parent and stored in the
        // inherited view fields for the base page to place.
        leadingView = activity.getLayoutInflater().inflate(LayoutIds.select_title_bar, null);
        leadingView.findViewById(ResourceIds.select_close).setOnClickListener(this);
        backgroundView = leadingView.findViewById(ResourceIds.select_all);
        backgroundView.setOnClickListener(this);
        titleView = leadingView.findViewById(ResourceIds.select_count);
        rootView = activity.getLayoutInflater().inflate(LayoutIds.album_image_page, null);
        refreshLayout = rootView.findViewById(ResourceIds.refresh_layout);
        selectLayout = rootView.findViewById(ResourceIds.sliding_select_layout);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        // The refresh layout is told which view scrolls, so it can tell when a pull should start a
        // refresh.
        refreshLayout.setScrollView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The grid starts hidden.
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.empty_view);
        trailingView = activity.getLayoutInflater().inflate(LayoutIds.album_bottom_bar, null);
        trailingView.findViewById(ResourceIds.album_bottom_hide).setOnClickListener(this);
        // Share is hidden and gets no listener; the other four bottom buttons dispatch through
        // `onClick`.
        trailingView.findViewById(ResourceIds.album_bottom_share).setVisibility(View.GONE);
        trailingView.findViewById(ResourceIds.album_bottom_select).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.album_bottom_delete).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.album_bottom_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat clicks are dropped before any id is examined.
        if (PrivacyState.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.select_close) {
            // Close only acts while selection mode is on; otherwise it does nothing.
            if (adapter.getSelectionManager().isSelectionMode()) {
                adapter.exitSelectMode();
            }
        } else if (id == ResourceIds.select_all) {
            // The toggle's selected state mirrors "everything selected", as set in
            // `onCountChanged`, so a click flips it: a selected toggle clears the selection and an
            // unselected one selects all.
            adapter.setAllSelected(!view.isSelected());
        } else {
            handleViewClick(view);
        }
    }

    /**
     * Bottom-bar actions; every branch first requires a non-empty selection.
     */
    private void handleViewClick(View view) {
        // Copying the selection keeps the list fixed while `exitSelectMode` and the asynchronous
        // operations change the manager's own set.
        List list = new ArrayList(adapter.getSelectionManager().getSelectedItems());
        // The empty check also blocks the select button, even though that branch does not use
        // `list`.
        if (list.isEmpty()) {
            ToastUtils.show(activity, StringIds.select_nothing);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.album_bottom_hide) {
            // Selection mode is left only through the callback, so it ends only if
            // `ensurePrivateAccess` invokes it.
            activity.ensurePrivateAccess(list, () -> {
                adapter.exitSelectMode();
            });
        } else if (id == ResourceIds.album_bottom_select) {
            DialogHelper.showSelectDialog(activity, adapter.getImages(), adapter.getSelectionManager());
        } else if (id == ResourceIds.album_bottom_delete) {
            // Selection is kept when deletion reports failure, so the user can retry with the same
            // items.
            ImageOperations.deleteImages(activity, list, success -> {
                if (success) {
                    adapter.exitSelectMode();
                }
            });
        } else if (id == ResourceIds.album_bottom_more) {
            // The cast requires the host activity to be a `VideoAlbumActivity`; any other host
            // throws `ClassCastException` here.
            ItemMenuManager bottomPopup = new ItemMenuManager(activity, (VideoAlbumActivity) activity);
            bottomPopup.show(view);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item, View view) {
        // Overflow-menu dispatch by title id; ids not matched here fall through to
        // `handleMenuItem`, which works on the current selection.
        if (item.getTitleId() == StringIds.select_mode) {
            if (adapter.getImages().isEmpty()) {
                ToastUtils.show(activity, StringIds.no_data);
            } else {
                adapter.enterSelectMode();
            }
        } else if (item.getTitleId() == StringIds.preview) {
            if (adapter.getImages().isEmpty()) {
                ToastUtils.show(activity, StringIds.no_data);
                return;
            }
            List<ImageEntity> items = adapter.getImages();
            ((BasePreviewActivity) activity).openPreviewList(items, null);
        } else if (item.getTitleId() == 2) {
            if (ToolSettings.getInstance().getEffectiveCount() != 2) {
                ToolSettings.getInstance().setToolCount(2);
            }
        } else if (item.getTitleId() == 3) {
            if (ToolSettings.getInstance().getEffectiveCount() != 3) {
                ToolSettings.getInstance().setToolCount(3);
            }
        } else if (item.getTitleId() == 4) {
            if (ToolSettings.getInstance().getEffectiveCount() != 4) {
                ToolSettings.getInstance().setToolCount(4);
            }
        } else if (item.getTitleId() == 5) {
            if (ToolSettings.getInstance().getEffectiveCount() != 5) {
                ToolSettings.getInstance().setToolCount(5);
            }
        } else if (item.getTitleId() == StringIds.move_all_to_album) {
            // Moves every loaded image, not just the selection, under the group's bucket name; the
            // completion callback is empty.
            List<ImageEntity> items = adapter.getImages();
            if (items.isEmpty()) {
                ToastUtils.show(activity, StringIds.no_data);
                return;
            }
            activity.moveToAlbumWithName(group.getBucketName(), items, true, () -> {
            });
        } else {
            handleMenuItem(item);
        }
    }

    private void handleMenuItem(MenuItem item) {
        // Unlike `handleViewClick`, this path does not check for an empty selection before
        // launching.
        ArrayList list = new ArrayList(adapter.getSelectionManager().getSelectedItems());
        if (item.getTitleId() == StringIds.copy_to_album) {
            MoveToAlbumActivity.launch(activity, list, true);
        } else if (item.getTitleId() == StringIds.move_to_album) {
            MoveToAlbumActivity.launch(activity, list, false);
        } else if (item.getTitleId() == StringIds.unfavorite || item.getTitleId() == StringIds.favorite) {
            // With `isSelectAll` true the menu showed "unfavorite" and false is passed; selection
            // mode ends only when `setFavorite` returns true.
            if (ImageOperations.setFavorite(activity, list, !isSelectAll)) {
                adapter.exitSelectMode();
            }
        } else if (item.getTitleId() == StringIds.details) {
            DetailActivity.start(activity, list);
        }
    }

    /**
     * Puts the title back to a count of 0 and turns off the select-all toggle; called on every
     * selection-mode change.
     */
    private void resetToolbar() {
        titleView.setText(activity.getString(StringIds.selected_count, 0));
        backgroundView.setSelected(false);
    }

    @Override
    public int scrollToEntity(ImageEntity entity) {
        // Returns 0 while the adapter or grid is not built. A negative position from `positionOf`
        // is returned unchanged, without scrolling.
        if (adapter == null || recyclerView == null) {
            return 0;
        }
        int position = adapter.positionOf(entity);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(activity.getString(StringIds.selected_count, count));
        // The toggle lights only when the count equals `countImages()`, e.g. 12 of 12 selected
        // lights it and 11 of 12 does not.
        backgroundView.setSelected(count == adapter.countImages());
        // Recomputed on every count change, so the favourite menu entry built later reflects the
        // current selection.
        isSelectAll = adapter.getSelectionManager().areAllSelectedValid();
    }

    @Override
    public void attach(ViewGroup container) {
        super.attach(container);
        // Bus registration is tied to attach/detach, so events arrive only while the page is
        // shown. `detach` unregisters before calling super, and the two calls must stay paired.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public List getTopItems() {
        List list = new ArrayList();
        list.add(MenuItem.create(StringIds.copy_to_album));
        list.add(MenuItem.create(StringIds.move_to_album));
        list.add(MenuItem.create(isSelectAll ? StringIds.unfavorite : StringIds.favorite));
        list.add(MenuItem.create(StringIds.details));
        return list;
    }

    @Override
    public View getCurrentView() {
        // The activity's display-mode value is used directly as an adapter position. The method
        // returns null when that value is negative, when the grid is missing, or when no holder is
        // bound at that position.
        int currentPosition = activity.getDisplayMode();
        if (currentPosition >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    public List getMenuItems() {
        List list = new ArrayList();
        list.add(MenuItem.create(StringIds.select_mode));
        list.add(MenuItem.createExpandable(StringIds.view_as));
        list.add(MenuItem.createExpandable(StringIds.display_options));
        list.add(MenuItem.create(StringIds.move_all_to_album));
        list.add(MenuItem.create(StringIds.preview));
        return list;
    }

    @Override
    public void onModeChanged(boolean selectionMode) {
        // Pull-to-refresh is locked during selection, so a reload cannot replace items under the
        // selection. The cast again requires a `VideoAlbumActivity` host.
        refreshLayout.setRefreshLocked(selectionMode);
        ((VideoAlbumActivity) activity).showSelectMode(selectionMode);
        resetToolbar();
    }

    @Override
    public void onSelectionCleared() {
        adapter.refresh();
    }

    @Subscribe
    public void onColumnsChange(FlagConfig event) {
        // Events that arrive before the layout manager exists are ignored; otherwise the span
        // count is re-read from settings and the adapter is refreshed to redraw the cells.
        if (layoutManager != null) {
            layoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount());
            adapter.refresh();
        }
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
    public void onDataChange(EmptyHolderSeventh event) {
        reload();
    }

    @Override
    protected Object loadInBackground() {
        // Returns `DataManager`'s image list for this page's group, which `onDataLoaded` expects
        // to be a `List`.
        return DataManager.getInstance().getGroupImages(group);
    }

    @Override
    public boolean isCacheable() {
        // Has a side effect: when selection mode is on, it is left and true is returned; otherwise
        // the method returns false.
        if (adapter.getSelectionManager().isSelectionMode()) {
            adapter.exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Data that is not a `List` makes the cast throw after `items` has already been cleared.
        items.clear();
        items.addAll((List) data);
        adapter.setItems(items);
        recyclerView.setEmptyView(emptyView);
        // Ends any refresh indicator once new data is shown.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
