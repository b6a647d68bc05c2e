/*
 * Hosts the main photo grid with its toolbar, a selection header and a bottom action bar, and runs
 * the actions chosen there on the current selection. loadWith builds each list from two
 * DataManager queries joined by mergeGroups. When a pending change count between 1 and 199 is
 * known, it uses limited queries and may push a partial merge to the UI first. mediaCount and
 * lastLoadTime link that background step to onResult, so a result from an older load cannot
 * overwrite a newer partial one. Bus events received while attached trigger reloads, column
 * changes, header scrolling and in-place rotation updates.
 */
package app.gallery.page;

import app.album.ActivityDialogLauncher;
import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.gallery.ImageOperations;
import app.gallery.MessageUtils;
import app.gallery.PrivacyState;
import app.gallery.adapter.GroupImageAdapter;
import app.gallery.db.DataManager;
import app.model.DataRefreshEvent;
import app.model.DateViewChangeEvent;
import app.model.EntityPosition;
import app.model.FlagConfig;
import app.model.IndexHolder;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;
import app.model.PermissionAccessEvent;
import app.model.SelectionState;
import app.model.SlideModeChangeEvent;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.behavior.ScrollViewHeaderBehavior;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.ActivityStack;
import com.lb.library.AndroidUtil;

import util.DensityUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogHelper;
import app.dialog.ThumbnailStyleDialog;

import bus.Subscribe;

import billing.BillingChangeEvent;

import permission.PermissionUtils;

import menu.MenuItem;
import menu.ToolbarPopup;

public class PhotoPage extends BaseContentPage implements ImageSelection.SelectionListener {
    private GalleryRecyclerView recyclerView;
    private View headerView;
    private View appBarView;
    private LottieAnimationView loadingView;
    private View emptyView;
    private GroupImageAdapter adapter;
    private SlidingSelectLayout slidingSelectLayout;
    private View permissionView;
    private GridLayoutManager layoutManager;
    private ScrollViewHeaderBehavior headerBehavior;
    private ViewFlipper viewFlipper;
    /**
     * Set in onCountChanged from areAllSelectedValid; it chooses between the privacy_unset and
     * privacy_set menu items and is inverted into the flag that updatePrivacyInBackground
     * receives.
     */
    private boolean isAllSelected;
    /**
     * Taken from the load payload in onResult; select-all is refused with a wait message until it
     * is true.
     */
    private boolean ready;
    /**
     * Stays null when the layout has no toolbar, which is why onDateViewChange checks it.
     */
    private ImageView dateToggleIcon;
    /**
     * Pending change count set by IndexHolder events; loadWith uses it to size a limited query,
     * and the UI-side merge resets it to 0.
     */
    private int mediaCount = 0;
    /**
     * Timestamp of the last applied partial merge; onResult discards results whose load started
     * earlier.
     */
    private long lastLoadTime = 0L;

    public PhotoPage(BaseGalleryActivity activity) {
        super(activity);
        // initViews must run before initRecycler, which uses loadingView, recyclerView, headerView
        // and appBarView. initViews also calls onDateViewChange, which starts a reload.
        initViews();
        initRecycler();
    }

    // Replaces the overlapping part of the current list with the new items on the UI thread,
    // unless the pending change count has already been consumed.
    private void mergeWithNeighbors(List existing, List incoming, long timestamp) {
        int index;
        if (AppConfig.reverseOrder) {
            if (incoming.size() < 2) {
                return;
            }
            // In reverse order the anchor is incoming's second item, so at least two items are
            // required. Example: existing [a,b,c,d] and incoming [h,c,e,f] match c at index 2,
            // giving [a,b] then [c,e,f], which is [a,b,c,e,f].
            index = existing.indexOf(incoming.get(1));
        } else {
            // Forward order anchors on incoming's last item. Example: existing [a,b,c,d] and
            // incoming [x,y,b] match b at index 1, giving [x,y,b] then [c,d].
            index = existing.indexOf(incoming.get(incoming.size() - 1));
        }
        // If the anchor is not in the current list, nothing is merged and only the full result
        // from onResult updates the grid.
        if (index == -1) {
            return;
        }
        List merged = new ArrayList();
        if (AppConfig.reverseOrder) {
            merged.addAll(existing.subList(0, index));
            merged.addAll(incoming.subList(1, incoming.size()));
        } else {
            merged.addAll(incoming);
            merged.addAll(existing.subList(index + 1, existing.size()));
        }
        // The merged list is built on the loader's thread and applied on the UI thread. Zeroing
        // mediaCount makes any later run skip. The full result of the same load carries this same
        // timestamp, so it still passes onResult's strict-less-than check, while results of loads
        // started earlier are dropped.
        activity.runOnUiThread(() -> {
            if (mediaCount == 0) {
                return;
            }
            adapter.setItems(merged);
            lastLoadTime = timestamp;
            mediaCount = 0;
        });
    }

    private void initRecycler() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        layoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(layoutManager);
        if (this.adapter == null) {
            this.adapter = new GroupImageAdapter(activity, null);
            this.adapter.bindLayout(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            // Registers this page as the selection listener, which is how it learns of count, mode
            // and clear changes.
            this.adapter.getSelectionManager().setListener(this);
        }
        // Unlike the plain grid, this decoration also receives the header and app bar views.
        recyclerView.addItemDecoration(new GridItemDecoration(activity, headerView, appBarView, adapter, adapter));
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(LayoutIds.page_photos, null);
        headerView = rootView.findViewById(ResourceIds.list_header);
        appBarView = rootView.findViewById(ResourceIds.app_bar);
        viewFlipper = rootView.findViewById(ResourceIds.title_flipper);
        // The selection header reuses inherited fields: select_exit as iconView, select_all as
        // backgroundView and select_count as titleView. All their clicks go through onClick.
        iconView = rootView.findViewById(ResourceIds.select_exit);
        iconView.setOnClickListener(this);
        backgroundView = rootView.findViewById(ResourceIds.select_all);
        backgroundView.setOnClickListener(this);
        titleView = rootView.findViewById(ResourceIds.select_count);
        Toolbar toolbar = rootView.findViewById(ResourceIds.toolbar);
        // Without a toolbar, the search, date view and more buttons are never wired and
        // dateToggleIcon stays null.
        if (toolbar != null) {
            View selectMenu = activity.getLayoutInflater().inflate(LayoutIds.toolbar_main_menu, null);
            toolbar.addView(selectMenu, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
            toolbarView = selectMenu.findViewById(ResourceIds.main_title);
            selectMenu.findViewById(ResourceIds.main_search).setOnClickListener(this);
            dateToggleIcon = selectMenu.findViewById(ResourceIds.main_date_view);
            dateToggleIcon.setVisibility(View.VISIBLE);
            dateToggleIcon.setOnClickListener(this);
            selectMenu.findViewById(ResourceIds.main_more).setOnClickListener(this);
        }
        loadingView = rootView.findViewById(ResourceIds.loading_view);
        slidingSelectLayout = rootView.findViewById(ResourceIds.sliding_select_layout);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setEdgeOffset(DensityUtil.dp2px(activity, 40.0F));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.empty_view);
        permissionView = rootView.findViewById(ResourceIds.permission_layout);
        View grantButton = rootView.findViewById(ResourceIds.permission_grant);
        grantButton.setOnClickListener(this);
        // appBarView's layout params must be CoordinatorLayout params or this cast throws; the
        // behavior itself may be absent.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarView.getLayoutParams();
        headerBehavior = (ScrollViewHeaderBehavior) layoutParams.getBehavior();
        if (headerBehavior != null) {
            // As the header moves, the recycler's bottom padding, bottom inset and the
            // sliding-select header offset all follow the same offset, truncated to int.
            headerBehavior.setOffsetListener(offset -> {
                recyclerView.setPadding(0, 0, 0, (int) offset);
                recyclerView.setBottomInset((int) offset);
                slidingSelectLayout.setHeaderOffset((int) offset);
            });
        }
        // Bottom action bar for selection mode; its buttons fall through onClick into
        // onToolbarClick, and select_extra is hidden.
        trailingView = activity.getLayoutInflater().inflate(LayoutIds.bottom_select_bar, null);
        trailingView.findViewById(ResourceIds.select_private).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.select_extra).setVisibility(View.GONE);
        trailingView.findViewById(ResourceIds.select_dialog).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.select_delete).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.select_more).setOnClickListener(this);
        // Sets the date icon for the current setting and starts the first load.
        onDateViewChange(new DateViewChangeEvent());
        refreshToolbarVisibility();
    }

    private void onToolbarClick(View view) {
        // A copy, so later selection changes do not alter the list handed to the actions below.
        List selected = new ArrayList(adapter.getSelectionManager().getSelectedItems());
        if (selected.isEmpty()) {
            ToastUtils.show(activity, StringIds.select_none_tip);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.select_private) {
            // Selection mode ends in the callback from ensurePrivateAccess.
            activity.ensurePrivateAccess(selected, () -> PhotoPage.this.adapter.exitSelectMode());
            return;
        }
        if (id == ResourceIds.select_dialog) {
            DialogHelper.showSelectDialog(activity, adapter.getImages(), adapter.getSelectionManager());
            return;
        }
        if (id == ResourceIds.select_delete) {
            // Selection mode ends only when the delete reports success; on failure the selection
            // stays.
            ImageOperations.deleteImages(activity, selected, success -> {
                if (success) {
                    PhotoPage.this.adapter.exitSelectMode();
                }
            });
            return;
        }
        if (id == ResourceIds.select_more) {
            new ToolbarPopup(activity, this).show(view);
        }
    }

    private void onMenuAction(MenuItem item) {
        List selected;
        int id;

        selected = new ArrayList(this.adapter.getSelectionManager().getSelectedItems());
        id = item.getId();
        // Copy and move open the same screen; the boolean is true for copy and false for move.
        if (id == StringIds.copy_to) {
            MoveToAlbumActivity.launch(this.activity, selected, true);
        } else if (item.getId() == StringIds.move_to) {
            MoveToAlbumActivity.launch(this.activity, selected, false);
        } else if (item.getId() == StringIds.rename) {
            // Uses the first selected item; getTopItems offers rename only for a single selection.
            this.activity.showImageNameDialogSimple((ImageEntity) selected.get(0), flag -> adapter.exitSelectMode());
        } else {
            if (item.getId() == StringIds.share) {
                ImageOperations.shareImages(this.activity, selected);
                return;
            }
            if (item.getId() == StringIds.privacy_unset || item.getId() == StringIds.privacy_set) {
                // Passes the inverse of isAllSelected; selection mode ends only when this call
                // returns true.
                if (ImageOperations.updatePrivacyInBackground(this.activity, selected, !this.isAllSelected)) {
                    this.adapter.exitSelectMode();
                    return;
                }
                return;
            }
            if (item.getId() == StringIds.set_as) {
                ImageOperations.setAsWallpaper(this.activity, (ImageEntity) selected.get(0));
            } else if (item.getId() == StringIds.add_mark || item.getId() == StringIds.remove_mark) {
                // The boolean is true for add_mark and false for remove_mark.
                activity.renameImages(selected, item.getId() == StringIds.add_mark, flag -> adapter.exitSelectMode());
            } else if (item.getId() == StringIds.details) {
                DetailActivity.start(this.activity, selected);
            }
        }
    }

    private void setDateToggleSelected(boolean selected) {
        // Sets the selected state of the select-all view (backgroundView), not the date icon;
        // onClick reads that state to decide whether to select or clear all.
        backgroundView.setSelected(selected);
    }

    private void resetTitle() {
        // Resets the header to a count of 0 and unmarks select-all.
        titleView.setText(activity.getString(StringIds.selected_count, 0));
        backgroundView.setSelected(false);
    }

    @Override
    protected void onResult(Object payload, Object result) {
        ListResult listResult = (ListResult) result;
        List items = listResult.items;
        // Results from a load that started before the last applied partial merge are stale and
        // ignored.
        if (listResult.timestamp < lastLoadTime) {
            return;
        }
        adapter.setItems(items);
        ((MainActivity) activity).updateCount(items.size());
        // The payload must be a Boolean, or this cast throws.
        this.ready = (Boolean) payload;
        // An empty result that is not yet ready keeps the loading animation running; otherwise the
        // loader is hidden and the empty view is attached.
        if (this.ready || !items.isEmpty()) {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyView);
        }
        // Shown again after every load while the permission with code 3, the same code the grant
        // button requests, is still missing.
        if (PermissionUtils.needsPermission(activity, 3)) {
            permissionView.setVisibility(View.VISIBLE);
        } else {
            permissionView.setVisibility(View.GONE);
        }
    }

    @Override
    public int scrollToEntity(ImageEntity entity) {
        // Returns 0 before the grid is set up.
        if (adapter == null || recyclerView == null || layoutManager == null) {
            return 0;
        }
        int index = adapter.indexOfEntity(entity);
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // Scrolls only when the item is outside the visible range: with rows 10 to 30 visible,
        // index 25 stays put and index 40 scrolls. A negative index never scrolls.
        if (index >= 0 && (index < firstVisible || lastVisible < index)) {
            recyclerView.scrollToPosition(index);
        }
        return index;
    }

    @Override
    public void resetHeader() {
        ScrollViewHeaderBehavior behavior = this.headerBehavior;
        if (behavior != null) {
            // Pins the header, then forces decorations to recompute their offsets against it.
            behavior.pinHeader();
        }
        if (this.recyclerView != null) {
            this.recyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return adapter.getSelectionManager().isSelectionMode();
    }

    /**
     * trailing's first item must be an ImageGroupEntity whenever the keys match, or the cast
     * inside the loop throws.
     */
    public void mergeGroups(List leading, List trailing) {
        // Runs only when leading's last item and trailing's first item share a group key.
        if (leading.isEmpty() || trailing.isEmpty() || !((BaseImageEntity) leading.get(leading.size() - 1)).getGroupKey().equals(((BaseImageEntity) trailing.get(0)).getGroupKey())) {
            return;
        }
        // Starts at the second-to-last item and searches backwards for the nearest group, then
        // adds trailing's first group's children to it. For [G1,a,G2,b], the match is G2 at index 2.
        for (int i = 2; i <= leading.size(); i++) {
            // The bound i <= size lets the search reach index 0 of leading.
            if (((BaseImageEntity) leading.get(leading.size() - i)).isGroup()) {
                ((ImageGroupEntity) leading.get(leading.size() - i)).getChildren().addAll(((ImageGroupEntity) trailing.get(0)).getChildren());
                break;
            }
        }
        // trailing's head is removed even when no group was found, so trailing must be mutable.
        trailing.remove(0);
    }

    public List queryImages(boolean recent, int count) {
        if (recent) {
            // recent selects queryRecent, otherwise queryAlbum; count is passed through unchanged,
            // including the 0 that loadWith uses when no limit applies.
            return DataManager.getInstance().queryRecent(count);
        } else {
            return DataManager.getInstance().queryAlbum(count);
        }
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(activity.getString(StringIds.selected_count, count));
        // Select-all is marked when the count equals every image; for example, 12 of 12 marks it
        // and 11 of 12 clears it.
        setDateToggleSelected(count == adapter.countImages());
        isAllSelected = adapter.getSelectionManager().areAllSelectedValid();
    }

    @Override
    public void onMenuItemClick(MenuItem item, View anchor) {
        if (item.getId() == StringIds.select) {
            // Select mode and slideshow are refused with a toast when the grid has no images.
            if (adapter.getImages().isEmpty()) {
                ToastUtils.show(activity, StringIds.no_images);
                return;
            }
            adapter.enterSelectMode();
        } else if (item.getId() == StringIds.display_option) {
            DialogHelper.showQuietDialog(activity, 1, null);
        } else if (item.getId() == StringIds.thumbnail_style) {
            new ThumbnailStyleDialog(activity).show();
        } else if (item.getId() == StringIds.slideshow) {
            if (adapter.getImages().isEmpty()) {
                ToastUtils.show(activity, StringIds.no_images);
                return;
            }
            ((BasePreviewActivity) activity).openPreviewList(adapter.getImages(), null);
        } else {
            // Everything not handled here goes to onMenuAction, including the selection-bar items
            // that getTopItems builds.
            onMenuAction(item);
        }
    }

    @Override
    public void attach(ViewGroup owner) {
        super.attach(owner);
        // Bus events reach this page only between attach and detach.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public List getTopItems() {
        List selected = adapter.getSelectionManager().getSelectedItems();
        List items = new ArrayList();
        items.add(MenuItem.of(StringIds.copy_to));
        items.add(MenuItem.of(StringIds.move_to));
        if (selected.size() == 1) {
            items.add(MenuItem.of(StringIds.rename));
        }
        // A single entry toggles privacy: privacy_unset when all selected items are valid,
        // otherwise privacy_set.
        items.add(MenuItem.of(this.isAllSelected ? StringIds.privacy_unset : StringIds.privacy_set));
        // Share is added only when AlbumHelper.hasNoVideos returns false for the selection.
        if (!AlbumHelper.hasNoVideos(selected)) {
            items.add(MenuItem.of(StringIds.share));
        }
        // set_as appears only for a single selection that hasNormalImage reports true for.
        if (selected.size() == 1 && AlbumHelper.hasNormalImage(selected)) {
            items.add(MenuItem.of(StringIds.set_as));
        }
        // Exactly one of add_mark and remove_mark is offered, depending on hasUnnamedImage.
        if (AlbumHelper.hasUnnamedImage(selected)) {
            items.add(MenuItem.of(StringIds.add_mark));
        } else {
            items.add(MenuItem.of(StringIds.remove_mark));
        }
        items.add(MenuItem.of(StringIds.details));
        return items;
    }

    @Override
    public void onModeChanged(boolean selectionMode) {
        if (selectionMode) {
            ScrollViewHeaderBehavior behavior = this.headerBehavior;
            if (behavior != null) {
                // Entering selection mode pins the header so the selection header is in view.
                behavior.pinHeader();
            }
        }
        ((MainActivity) activity).setSelectionMode(selectionMode);
        // Child 1 is the selection header and child 0 the normal title, matching the ids wired in
        // initViews.
        viewFlipper.setDisplayedChild(selectionMode ? 1 : 0);
        resetTitle();
    }

    @Override
    public void onSelectionCleared() {
        adapter.refresh();
    }

    @Override
    public View getCurrentView() {
        // The activity's display mode is used as an adapter position; this returns null when that
        // cell is not laid out.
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
    public List getMenuItems() {
        List items = new ArrayList();
        items.add(MenuItem.of(StringIds.sort_by));
        items.add(MenuItem.of(StringIds.select));
        items.add(MenuItem.of(StringIds.share));
        items.add(MenuItem.of(StringIds.slideshow));
        // display_option is added as a toggle item; the extra feature and remove-ads entries
        // depend on AppConfig flags.
        items.add(MenuItem.toggle(StringIds.display_option));
        if (AppConfig.showExtraItem) {
            items.add(MenuItem.of(StringIds.extra_feature));
        }
        if (AppConfig.adEnabled) {
            items.add(MenuItem.of(StringIds.remove_ads));
        }
        items.add(MenuItem.of(StringIds.settings));
        return items;
    }

    @Subscribe
    public void onBillingChange(BillingChangeEvent event) {
        refreshToolbarVisibility();
    }

    @Override
    public void onClick(View view) {
        // Every click on this page is ignored while PrivacyState reports locked.
        if (PrivacyState.isLocked()) {
            return;
        }
        int id = view.getId();
        if (view.getId() == ResourceIds.main_search) {
            AndroidUtil.start(activity, SearchActivity.class);
        } else if (view.getId() == ResourceIds.main_date_view) {
            int currentDateView = AppConfig.currentDateView;
            // Any value other than the default switches to the default; only the default switches
            // to the alternate.
            if (currentDateView == AppConfig.dateViewDefault) {
                AppConfig.currentDateView = AppConfig.dateViewAlternate;
            } else {
                AppConfig.currentDateView = AppConfig.dateViewDefault;
            }
            AppSettings.getInstance().setDateViewType(AppConfig.currentDateView);
            // This page also receives the event, which updates the icon and reloads the grid.
            MainThreadEventBus.getInstance().post(new DateViewChangeEvent());
            ToolSettings.getInstance().reload();
        } else if (view.getId() == ResourceIds.main_more) {
            ((MainActivity) activity).openMainPopup(view);
        } else if (id == ResourceIds.select_exit) {
            if (adapter.getSelectionManager().isSelectionMode()) {
                adapter.exitSelectMode();
            }
        } else if (id == ResourceIds.select_all) {
            if (!ready) {
                MessageUtils.showToast(activity, StringIds.loading_wait);
                return;
            }
            // Inverts the select-all view's current state, which onCountChanged keeps in step with
            // the real selection.
            adapter.setAllSelected(!view.isSelected());
        } else if (id == ResourceIds.permission_grant) {
            // 2000 is the request code and 3 the same permission code checked in onResult.
            PermissionUtils.request(activity, 2000, 3, new ActivityDialogLauncher());
        } else {
            onToolbarClick(view);
        }
    }

    @Subscribe
    public void onColumnsChange(FlagConfig event) {
        if (layoutManager != null) {
            // Applies the new column count to the existing layout manager instead of rebuilding
            // the grid.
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
    public void onDataChange(DataRefreshEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(IndexHolder holder) {
        // Only records the pending count; the next loadWith uses it to size its limited query.
        mediaCount = holder.getIndex();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        if (dateToggleIcon != null) {
            if (AppConfig.currentDateView == AppConfig.dateViewDefault) {
                dateToggleIcon.setImageResource(DrawableIds.ic_date_view_default);
            } else {
                dateToggleIcon.setImageResource(DrawableIds.ic_date_view_alternate);
            }
        }
        reload();
    }

    @Subscribe
    public void onImageRotate(EntityPosition entityPosition) {
        ImageEntity imageEntity;
        if ((imageEntity = entityPosition.getEntity()) != null && adapter != null) {
            // Counted for every rotation event with an entity, even when the entity is not in the
            // grid.
            skipCount++;
            int position = adapter.indexOfEntity(imageEntity);
            if (position >= 0) {
                try {
                    // Copies the new date, size and rotation onto the listed instance so one cell
                    // redraws without a reload.
                    ImageEntity listedEntity = (ImageEntity) adapter.getDataCount().get(position);
                    listedEntity.setDateTaken(imageEntity.getDateTaken());
                    listedEntity.setLastModified(imageEntity.getLastModified());
                    listedEntity.setWidth(imageEntity.getWidth());
                    listedEntity.setHeight(imageEntity.getHeight());
                    listedEntity.setRotation(imageEntity.getRotation());
                    adapter.notifyItemChanged(position);
                } catch (Exception e) {
                }
            }
        }
    }

    @Subscribe
    public void onPermissionAccess(PermissionAccessEvent event) {
        if (permissionView != null) {
            permissionView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSlideModeChange(SlideModeChangeEvent event) {
        reload();
    }


    @Subscribe
    public void onSlidingSelect(SelectionState state) {
        // Header scrolling during drag selection applies only when MainActivity is the top
        // activity.
        if (headerBehavior == null || !(ActivityStack.getInstance().getTopActivity() instanceof MainActivity)) {
            return;
        }
        headerBehavior.scrollBy(state.getIndex(), state.isSelected());
    }

    @Override
    public void reload() {
        // AppConfig.refreshMode is passed as the load payload; onResult reads the payload as the
        // ready flag.
        this.loadAsync(AppConfig.refreshMode);
    }

    @Override
    protected Object loadWith(Object payload) {
        ListResult result = new ListResult();
        result.items = new ArrayList();
        // Stamped when the load starts, so onResult and mergeWithNeighbors can order overlapping
        // loads.
        result.timestamp = System.currentTimeMillis();
        // A snapshot of the current items, taken so the merge below works on a list the adapter
        // will not change.
        List old = new ArrayList(adapter.getDataCount());
        int limit = 200;
        if (AppConfig.reverseOrder && !old.isEmpty()) {
            // Example: reverse order with 500 images and mediaCount 5 gives 500 + 5 - 200 = 305.
            // Forward order keeps 200.
            limit = adapter.countImages() + mediaCount - 200;
        }
        // A limit is only used while a pending change count between 1 and 199 is known
        if (mediaCount <= 0 || mediaCount >= 200) {
            limit = 0;
        }
        // The first query targets the side where new media appears: recent items in forward order,
        // album items in reverse order.
        List lastGroup = queryImages(!AppConfig.reverseOrder, limit);
        if (!old.isEmpty() && !lastGroup.isEmpty() && limit != 0) {
            // Offers an early partial merge while the second query still runs; it applies only if
            // mediaCount is still non-zero on the UI thread.
            mergeWithNeighbors(old, lastGroup, result.timestamp);
        }
        List images = queryImages(AppConfig.reverseOrder, limit);
        if (AppConfig.reverseOrder) {
            // The two lists are joined with the earlier part first, and any group split between
            // them is folded into one.
            mergeGroups(images, lastGroup);
            result.items.addAll(images);
            result.items.addAll(lastGroup);
        } else {
            mergeGroups(lastGroup, images);
            result.items.addAll(lastGroup);
            result.items.addAll(images);
        }
        // Refreshes the shared static pendingGroups from stored albums on each load.
        AlbumHelper.pendingGroups = AlbumHelper.getStoredAlbums();
        return result;
    }

    @Override
    public boolean isCacheable() {
        // Leaving selection mode is a side effect: the page exits it and reports true, and reports
        // false otherwise.
        if (adapter.getSelectionManager().isSelectionMode()) {
            adapter.exitSelectMode();
            return true;
        }
        return false;
    }

    /**
     * Carries one load's items together with the start time that onResult compares against
     * lastLoadTime.
     */
    static class ListResult {
        List items;
        long timestamp;
    }
}
