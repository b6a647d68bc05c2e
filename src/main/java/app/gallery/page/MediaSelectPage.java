/*
 * Shows the albums as a grid in which the user picks albums and runs move, copy or detail actions
 * on them. One AlbumSelectionManager is shared by the page and its adapter. The page listens to
 * it, so changes in selection count and mode update the action-bar title, the select-all toggle
 * and the enabled state of the buttons. Album data comes from loadInBackground and reaches the
 * adapter in onDataLoaded. Event-bus subscriptions live only between attach and detach, and they
 * trigger a reload or a redraw of check state. Clicks on the action bars are ignored while
 * PrivacyState reports locked.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.model.AlbumColumnsChangeEvent;
import app.model.ContentChangeEvent;
import app.model.DataChangeEvent;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;
import app.model.SdLogoChangeEvent;
import app.model.SortTypeChangeEvent;

import app.gallery.AppConfig;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.gallery.adapter.AlbumSelectAdapter;
import app.gallery.db.DataManager;

import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.ToolSettings;

import app.resources.R;

import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import util.DensityUtil;
import util.ToastUtils;

import bus.Subscribe;

import menu.MenuItem;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectPage extends BaseContentPage implements AlbumSelectionManager.SelectionListener {

    private GalleryRecyclerView recyclerView;
    private AlbumSelectAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private AutoRefreshLayout refreshLayout;
    private AlbumSelectionManager selection;
    private View emptyView;

    /**
     * initViews must run before initRecycler, because initRecycler uses the recyclerView that
     * initViews finds in the inflated layout.
     */
    public MediaSelectPage(BaseGalleryActivity context) {
        super(context);
        initViews();
        initRecycler();
    }

    private void initRecycler() {
        // The manager made here is handed to the adapter and gets this page as its listener. The
        // listener is set last, so callbacks only arrive once the adapter exists.
        this.selection = new AlbumSelectionManager();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(activity, 4)));
        // The span count starts from the tool settings' default mode; onColumnsChange later resets
        // it from the same setting.
        gridLayoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getDefaultMode());
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new AlbumSelectAdapter(activity, recyclerView, selection);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        selection.setListener(this);
    }

    private void initViews() {
        // The leading bar holds cancel and select-all. backgroundView is the select-all button,
        // and its selected state marks that every selectable album is chosen.
        leadingView = activity.getLayoutInflater().inflate(R.layout.gallery_action_mode_select, null);
        leadingView.findViewById(R.id.action_cancel).setOnClickListener(this);
        backgroundView = leadingView.findViewById(R.id.action_select_all);
        titleView = leadingView.findViewById(R.id.action_title);
        backgroundView.setOnClickListener(this);
        rootView = activity.getLayoutInflater().inflate(R.layout.gallery_fragment_album_detail, null);
        refreshLayout = rootView.findViewById(R.id.album_detail_refresh_layout);
        recyclerView = rootView.findViewById(R.id.album_detail_recycler_view);
        refreshLayout.setTargetView(recyclerView);
        emptyView = rootView.findViewById(R.id.album_detail_empty_view);

        // The trailing bar shows move-copy, move, copy and detail, and hides delete; this page
        // routes every one of its clicks to handleActionClick.
        trailingView = activity.getLayoutInflater().inflate(R.layout.gallery_action_delete_move_copy, null);
        trailingView.findViewById(R.id.recycle_move_copy).setOnClickListener(this);
        trailingView.findViewById(R.id.recycle_move).setOnClickListener(this);
        trailingView.findViewById(R.id.recycle_copy).setVisibility(View.VISIBLE);
        trailingView.findViewById(R.id.recycle_copy).setOnClickListener(this);
        trailingView.findViewById(R.id.recycle_detail).setVisibility(View.VISIBLE);
        trailingView.findViewById(R.id.recycle_detail).setOnClickListener(this);
        trailingView.findViewById(R.id.recycle_delete).setVisibility(View.GONE);
    }

    /**
     * Each action needs at least one selected album and otherwise shows a hint. Copy and detail
     * act only on the first selected album; onSelectionCountChanged disables them when more than
     * one is selected.
     */
    private void handleActionClick(View view) {
        List<GroupEntity> selected = selection.getSelectedItems();
        if (selected.isEmpty()) {
            ToastUtils.show(activity, R.string.select_tip);
            return;
        }
        int id = view.getId();
        if (id == R.id.recycle_move_copy) {
            // Filtering through DataManager runs on the IO executor, and the activity call is
            // posted back with runOnUiThread because it touches views.
            AppExecutors.getIoExecutor().execute(() -> {
                List<ImageEntity> images = DataManager.getInstance().filterEntities(selected, AppConfig.videoMediaType);
                // refreshContent is the completion callback, so the page leaves selection mode and
                // redraws when the activity finishes.
                activity.runOnUiThread(() -> activity.deleteImagesWithTitle(selected, images, this::refreshContent));
            });
        } else if (id == R.id.recycle_move) {
            AppExecutors.getIoExecutor().execute(() -> {
                List<ImageEntity> images = DataManager.getInstance().filterEntities(selected, AppConfig.videoMediaType);
                // The grid is refreshed only when the delete reports success; on failure the
                // current selection stays on screen.
                activity.runOnUiThread(() -> ImageOperations.deleteImages(activity, images, success -> {
                    if (success) refreshContent();
                }));
            });
        } else if (id == R.id.recycle_copy) {
            activity.showGroupNameDialogSimple(selected.get(0), moved -> refreshContent());
        } else if (id == R.id.recycle_detail) {
            DetailAlbumActivity.start(activity, selected.get(0), true);
        }
    }

    /**
     * Puts the bar back to its idle look: zero selected, select-all off, and the single-item
     * buttons enabled at full opacity. onSelectModeChanged calls it on every mode switch.
     */
    private void resetActionBar() {
        titleView.setText(activity.getString(R.string.selected_number, 0));
        backgroundView.setSelected(false);
        trailingView.findViewById(R.id.recycle_detail).setEnabled(true);
        trailingView.findViewById(R.id.recycle_detail).setAlpha(1f);
        trailingView.findViewById(R.id.recycle_copy).setEnabled(true);
        trailingView.findViewById(R.id.recycle_copy).setAlpha(1f);
    }

    /**
     * Only switches selection mode on and redraws; marking every album happens in setAllSelected.
     */
    private void selectAll() {
        selection.setSelectMode(true);
        adapter.refresh();
    }

    @Override
    public void refreshContent() {
        // Leaves selection mode and redraws. It serves as the completion callback for actions and
        // as the back-press handler.
        selection.setSelectMode(false);
        adapter.refresh();
    }

    /**
     * Enters selection mode first if needed, so the toggle also works from normal mode. Then it
     * either clears the selection or selects every album the adapter currently holds.
     */
    public void setAllSelected(boolean allSelected) {
        if (!selection.isSelectionMode()) {
            selection.setSelectMode(true);
        }
        if (!allSelected) {
            selection.clearSelection();
        } else {
            selection.setSelectedItems(adapter.getAlbums());
        }
        adapter.refresh();
    }

    @Override
    public void onSelectionCountChanged(int count) {
        titleView.setText(activity.getString(R.string.selected_number, count));
        backgroundView.setSelected(count == adapter.getSelectableCount());
        if (count > 1) {
            trailingView.findViewById(R.id.recycle_detail).setEnabled(false);
            trailingView.findViewById(R.id.recycle_detail).setAlpha(0.3f);
            trailingView.findViewById(R.id.recycle_copy).setEnabled(false);
            trailingView.findViewById(R.id.recycle_copy).setAlpha(0.3f);
        } else {
            trailingView.findViewById(R.id.recycle_detail).setEnabled(true);
            trailingView.findViewById(R.id.recycle_detail).setAlpha(1f);
            // The count == 1 test guards the get(0) call and limits the special-bucket check to a
            // single selection.
            if (count == 1 && AlbumHelper.isSpecialBucket(selection.getSelectedItems().get(0))) {
                trailingView.findViewById(R.id.recycle_copy).setEnabled(false);
                trailingView.findViewById(R.id.recycle_copy).setAlpha(0.3f);
            } else {
                trailingView.findViewById(R.id.recycle_copy).setEnabled(true);
                trailingView.findViewById(R.id.recycle_copy).setAlpha(1f);
            }
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item, View view) {
        // Menu items are identified by string resource ids, matching the ids used in getMenuItems.
        if (item.getId() == R.string.select_all) {
            if (adapter.getAlbums().isEmpty()) {
                ToastUtils.show(activity, R.string.no_data);
            } else {
                selectAll();
            }
        } else if (item.getId() == R.string.item_preview) {
            // Preview images are queried on the IO executor; the empty check and the preview
            // launch run on the UI thread. The cast needs the host activity to be a
            // BasePreviewActivity.
            AppExecutors.getIoExecutor().execute(() -> {
                final List<ImageEntity> images = DataManager.getInstance().getPreviewImages();
                activity.runOnUiThread(() -> {
                    if (images.isEmpty()) {
                        ToastUtils.show(activity, R.string.no_data);
                        return;
                    }
                    ((BasePreviewActivity) activity).openPreviewList(images, null);
                });
            });
        }
    }

    @Override
    public void attach(ViewGroup parent) {
        // Registration happens before the base attach and unregistration before the base detach,
        // so bus events reach this page only while it is attached.
        MainThreadEventBus.getInstance().register(this);
        super.attach(parent);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public void onSelectModeChanged(boolean enabled) {
        // The cast needs the host activity to be a VideoAlbumActivity. Every mode switch also
        // resets the action bar and redraws the grid.
        refreshLayout.setSelectMode(enabled);
        ((VideoAlbumActivity) activity).showSelectMode(enabled);
        resetActionBar();
        adapter.refresh();
    }

    @Override
    public List getMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(MenuItem.ofIcon(R.string.select_all));
        items.add(MenuItem.ofText(R.string.history));
        items.add(MenuItem.ofText(R.string.settings));
        items.add(MenuItem.ofText(R.string.detail));
        items.add(MenuItem.ofIcon(R.string.item_preview));
        return items;
    }

    @Override
    public void onClick(View view) {
        // While privacy is locked, all action-bar clicks are dropped.
        if (!PrivacyState.isLocked()) {
            int id = view.getId();
            if (id == R.id.action_cancel) {
                if (selection.isSelectionMode()) {
                    selection.setSelectMode(false);
                    adapter.refresh();
                }
            } else if (id == R.id.action_select_all) {
                // The new select-all state is the opposite of the button's selected flag, which
                // onSelectionCountChanged keeps in step with the count.
                setAllSelected(!view.isSelected());
            } else {
                handleActionClick(view);
            }
        }
    }

    @Subscribe
    public void onColumnsChange(AlbumColumnsChangeEvent event) {
        // Skipped before initRecycler has created the layout manager. Otherwise the span count is
        // reread from settings and the check state is redrawn.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getDefaultMode());
            adapter.refreshCheckState();
        }
    }

    /**
     * This handler and the other data-change handlers below all call reload, which runs
     * loadInBackground again and then onDataLoaded.
     */
    @Subscribe
    public void onDataChange(IndexedEntity event) {
        reload();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(ContentChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {
        // An SD logo change only redraws check state and does not reload data.
        if (adapter != null) adapter.refreshCheckState();
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        reload();
    }

    @Override
    protected Object loadInBackground() {
        // Supplies the ordered album list; onDataLoaded casts its data argument back to a List.
        return AlbumHelper.getOrderedAlbums();
    }

    // Leaves selection mode first; returns true when the back press was handled.
    @Override
    public boolean onBackPressed() {
        if (selection.isSelectionMode()) {
            refreshContent();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The empty view is attached only after data arrives, so it is not shown while loading.
        // The refresh spinner is stopped here on every load.
        adapter.setData((List) data);
        recyclerView.setEmptyView(emptyView);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
