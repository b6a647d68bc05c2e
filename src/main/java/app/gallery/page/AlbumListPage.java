/*
 * Runs the album grid page of the gallery's main screen. Albums are loaded off the main thread in
 * loadWith, which puts built-in albums around the user's ones, and onResult shows them in a grid
 * whose span count comes from the layout mode. A long-lived AlbumSelectionManager drives selection
 * mode: its count callbacks update the title, the select-all toggle and the bottom-bar buttons,
 * and the menu handlers act on the selected albums, often querying their images on a background
 * thread first. Bus events received while attached trigger reloads or relayouts, and pendingGroup
 * carries an album across a reload so the next result can scroll to it.
 */
package app.gallery.page;

import app.gallery.AppConfig;
import app.gallery.ImageOperations;
import app.gallery.MessageUtils;
import app.gallery.PrivacyState;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.model.AlbumColumnsChangeEvent;
import app.model.AlbumDataChangeEvent;
import app.model.DataChangeEvent;
import app.model.EmptyHolderSixth;
import app.model.EmptyHolderThird;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;
import app.model.PermissionAccessEvent;
import app.model.PrivacyChangeEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.ExcludeAlbumActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.behavior.ScrollViewHeaderBehavior;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SelectionCallback;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.AndroidUtil;

import util.DensityUtil;
import util.ScreenUtils;
import util.ToastUtils;

import app.gallery.adapter.GroupAdapter;
import app.gallery.db.DataManager;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.ActivityDialogLauncher;
import app.album.ImageSelection;
import app.album.ToolSettings;

import app.dialog.ActionDialog;
import app.dialog.CreateFolderDialog;
import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;

import repository.BucketRepository;
import settings.AlbumSettings;
import settings.ShortcutHelper;
import bus.Subscribe;
import billing.BillingChangeEvent;
import permission.PermissionUtils;
import menu.ActionPopup;
import menu.MenuItem;
import menu.MenuItemFactory;
import menu.ToolbarPopup;
import executor.AppExecutors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor builds the views before the recycler because initRecycler attaches to the
 * recyclerView that initViews looks up.
 */
public class AlbumListPage extends BaseContentPage implements AlbumSelectionManager.SelectionListener {

    private GalleryRecyclerView recyclerView;
    private ViewFlipper viewFlipper;
    private GroupAdapter adapter;
    private ScrollViewHeaderBehavior headerBehavior;
    private GridLayoutManager layoutManager;
    private AlbumSelectionManager selection;
    private View loadingView;
    private LottieAnimationView loadingAnimation;
    private SelectionCallback selectionCallback;
    private View permissionView;
    /**
     * Set by the grouping and new-album flows and read in onResult, which scrolls to this album if
     * it is found at an index above 0 and then clears it; otherwise it stays set for a later
     * result.
     */
    private GroupEntity pendingGroup;

    public AlbumListPage(BaseGalleryActivity activity) {
        super(activity);
        initViews();
        initRecycler();
    }

    /**
     * Static accessors let the listener classes in this package reach the private selection and
     * pendingGroup.
     */
    static AlbumSelectionManager getSelection(AlbumListPage page) {
        return page.selection;
    }

    static void setPendingGroup(AlbumListPage page, GroupEntity group) {
        page.pendingGroup = group;
    }

    /**
     * Handles the selection bar's buttons, which reach here from onClick because their ids match
     * none of its other cases.
     */
    private void handleClick(View v) {
        List<GroupEntity> selected = selection.getSelectedItems();
        // The empty check guards the selected.get(0) used by rename below.
        if (selected.isEmpty()) {
            ToastUtils.show(activity, StringIds.selectNothing);
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.actionDelete) {
            // Image lookup runs on a background executor and the follow-up work goes back to the
            // UI thread, since the dialogs and activity calls need the main thread.
            AppExecutors.background().execute(() -> {
                List items = DataManager.getInstance().queryImages(selected);
                activity.runOnUiThread(() -> {
                    // If the albums hold images, those are deleted first and the albums go to
                    // activity.moveImages only on success; if they hold none, they go straight to
                    // moveImagesToGroup with true.
                    if (!items.isEmpty()) {
                        ImageOperations.deleteImages(activity, items, success -> {
                            if (success) {
                                activity.moveImages(selected, moved -> refreshContent());
                            }
                        });
                    } else {
                        activity.moveImagesToGroup(selected, true, moved -> refreshContent());
                    }
                });
            });
        } else if (id == ResourceIds.actionHide) {
            AppExecutors.background().execute(() -> {
                List items = DataManager.getInstance().queryImages(selected);
                activity.runOnUiThread(() -> {
                    activity.deleteImagesWithTitle(selected, items, this::refreshContent);
                });
            });
        } else if (id == ResourceIds.actionRename) {
            activity.showGroupNameDialogSimple(selected.get(0), name -> refreshContent());
        } else if (id == ResourceIds.actionMore) {
            new ToolbarPopup(activity, this).showAt(v);
        }
    }

    private void handleMenuAction(MenuItem item, View anchor) {
        // Copies the selection so that the lambdas below, some of which run later on other
        // threads, see the albums as they were at the click.
        List<GroupEntity> selected = new ArrayList<>(selection.getSelectedItems());
        if (item.getId() == StringIds.pin) {
            // The page refreshes only when the update reports true.
            if (ImageOperations.updateImagesInBackground(selected, true)) {
                refreshContent();
            }
        } else if (item.getId() == StringIds.unpin) {
            if (ImageOperations.updateImagesInBackground(selected, false)) {
                refreshContent();
            }
        } else if (item.getId() == StringIds.rename) {
            activity.showGroupNameDialogSimple(selected.get(0), name -> {
                refreshContent();
            });
        } else if (item.getId() == StringIds.copyToAlbum) {
            AppExecutors.background().execute(() -> {
                List images = DataManager.getInstance().queryImages(selected);
                activity.runOnUiThread(() -> {
                    MoveToAlbumActivity.launch(activity, images, true);
                });
            });
        } else if (item.getId() == StringIds.moveToAlbum) {
            AppExecutors.background().execute(() -> {
                List images = DataManager.getInstance().queryImages(selected);
                activity.runOnUiThread(() -> {
                    MoveToAlbumActivity.launch(activity, images, false);
                });
            });
        } else if (item.getId() == StringIds.groupOperation) {
            GroupOperationActivity.startForResult(activity, selected);
        } else if (item.getId() == StringIds.addToGroup) {
            activity.startGroupDialog(null, selected, entity -> {
                refreshContent();
                // Set after the refresh so the next onResult scrolls to the group the dialog
                // returned.
                pendingGroup = entity;
            });
        } else if (item.getId() == StringIds.removeFromGroup) {
            // Removing from a group is done by passing a new, empty GroupEntity as the target to
            // addImagesToAlbum.
            activity.addImagesToAlbum(new GroupEntity(), selected, success -> {
                refreshContent();
            });
        } else if (item.getId() == StringIds.addShortcut) {
            if (!selected.isEmpty()) {
                // Only the first selected album gets a shortcut, and the following cast requires
                // the host activity to be a MainActivity.
                ShortcutHelper.pinShortcut(activity, selected.get(0));
                ((MainActivity) activity).onShortcutCreated();
            }
        } else if (item.getId() == StringIds.imageActions) {
            AppExecutors.background().execute(() -> {
                List images = DataManager.getInstance().queryImages(selected);
                activity.runOnUiThread(() -> {
                    if (images.isEmpty()) {
                        ToastUtils.show(activity, StringIds.noImages);
                        return;
                    }
                    // The image dialog starts with every image of the selected albums marked as
                    // selected.
                    ImageSelection imageSelection = new ImageSelection();
                    imageSelection.retainSelected(images);
                    imageSelection.setSelectedItems(images);
                    DialogHelper.showSelectDialog(activity, images, imageSelection);
                });
            });
        } else if (item.getId() == StringIds.changeCover) {
            new ActionPopup(activity, this).showAt(anchor);
        } else if (item.getId() == 0) {
            if (!selected.isEmpty()) {
                SetCoverActivity.openSetCover(activity, selected.get(0));
                refreshContent();
            }
        } else if (item.getId() == 1) {
            if (!selected.isEmpty()) {
                AppExecutors.background().execute(() -> {
                    activity.runOnUiThread(() -> {
                        DataManager.getInstance().updateGroupCover(selected.get(0), "");
                        MainThreadEventBus.getInstance().post(new DataChangeEvent());
                        refreshContent();
                    });
                });
            }
        } else if (item.getId() == StringIds.albumDetails) {
            if (!selected.isEmpty()) {
                DetailAlbumActivity.open(activity, selected.get(0), true);
            }
        }
    }

    private void initViews() {
        // Inflated with no parent. The select-all, close and toolbar views all report to this
        // page's onClick.
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.albumPage, null);
        permissionView = rootView.findViewById(ResourceIds.permissionTip);
        rootView.findViewById(ResourceIds.permissionGrant).setOnClickListener(this);
        viewFlipper = rootView.findViewById(ResourceIds.titleFlipper);
        backgroundView = rootView.findViewById(ResourceIds.selectAll);
        backgroundView.setOnClickListener(this);
        titleView = rootView.findViewById(ResourceIds.selectedCount);
        iconView = rootView.findViewById(ResourceIds.selectClose);
        iconView.setOnClickListener(this);
        Toolbar toolbar = rootView.findViewById(ResourceIds.toolbar);
        // The toolbar is optional in the layout. Without it, toolbarView stays unset and the
        // search, add and more buttons are never wired.
        if (toolbar != null) {
            View toolbarRoot = activity.getLayoutInflater().inflate(ResourceIdsGroupA.albumToolbar, null);
            toolbar.addView(toolbarRoot, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
            toolbarView = toolbarRoot.findViewById(ResourceIds.toolbarContent);
            View moreView = toolbarRoot.findViewById(ResourceIds.toolbarAdd);
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(this);
            toolbarRoot.findViewById(ResourceIds.toolbarSearch).setOnClickListener(this);
            toolbarRoot.findViewById(ResourceIds.toolbarMore).setOnClickListener(this);
        }
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);
        loadingAnimation = rootView.findViewById(ResourceIds.loadingAnimation);
        // The animation plays until the first onResult stops and hides it.
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        loadingView = rootView.findViewById(ResourceIds.emptyView);
        // The behavior is read from the header's CoordinatorLayout params, so it is null if the
        // layout gives the header none, and every use below checks for that.
        headerBehavior = (ScrollViewHeaderBehavior) ((CoordinatorLayout.LayoutParams) rootView
                .findViewById(ResourceIds.headerLayout).getLayoutParams()).getBehavior();
        if (headerBehavior != null) {
            // Keep the list's bottom padding in step with the collapsing header
            headerBehavior.setOffsetListener(offset -> {
                recyclerView.setPadding(0, 0, 0, (int) offset);
                recyclerView.setBottomInset((int) offset);
            });
        }
        trailingView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.albumSelectBar, null);
        trailingView.findViewById(ResourceIds.actionDelete).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.actionHide).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.actionRename).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.actionMore).setOnClickListener(this);
        // The selection bar is inflated here but not added to rootView in this class.
        refreshToolbarVisibility();
    }

    /**
     * Recomputes the bottom-bar buttons from the current selection; disabled buttons are also
     * dimmed to alpha 0.3.
     */
    private void refreshButtons() {
        List<GroupEntity> selected = adapter.getListener().getSelectedItems();
        boolean specialSelected = false;
        boolean hasVideo = false;
        boolean hasGroup = false;
        for (GroupEntity entity : selected) {
            // Any selected album with id 6 disables both delete and hide. With none, delete is
            // enabled and hide is disabled only if a group is selected.
            if (entity.getAlbumId() == 6) {
                specialSelected = true;
            }
            if (AlbumHelper.isSpecialAlbum(entity)) {
                hasVideo = true;
            }
            if (entity.isGroup()) {
                hasGroup = true;
            }
        }
        if (specialSelected) {
            trailingView.findViewById(ResourceIds.actionDelete).setEnabled(false);
            trailingView.findViewById(ResourceIds.actionDelete).setAlpha(0.3f);
            trailingView.findViewById(ResourceIds.actionHide).setEnabled(false);
            trailingView.findViewById(ResourceIds.actionHide).setAlpha(0.3f);
        } else {
            trailingView.findViewById(ResourceIds.actionDelete).setEnabled(true);
            trailingView.findViewById(ResourceIds.actionDelete).setAlpha(1.0f);
            if (hasGroup) {
                trailingView.findViewById(ResourceIds.actionHide).setEnabled(false);
                trailingView.findViewById(ResourceIds.actionHide).setAlpha(0.3f);
            } else {
                trailingView.findViewById(ResourceIds.actionHide).setEnabled(true);
                trailingView.findViewById(ResourceIds.actionHide).setAlpha(1.0f);
            }
        }
        // Rename is disabled if any special album is selected or if more than one album is. For
        // example, two plain albums give size 2, so it is disabled. With an empty selection it
        // stays enabled, and handleClick's empty check stops the action.
        if (hasVideo || selected.size() > 1) {
            trailingView.findViewById(ResourceIds.actionRename).setEnabled(false);
            trailingView.findViewById(ResourceIds.actionRename).setAlpha(0.3f);
        } else {
            trailingView.findViewById(ResourceIds.actionRename).setEnabled(true);
            trailingView.findViewById(ResourceIds.actionRename).setAlpha(1.0f);
        }
    }

    private void initRecycler() {
        // The lambda is true only for positions the adapter reports as neither pinned nor
        // fixed (a special album, or out of range).
        selectionCallback = new SelectionCallback(pos -> !(adapter.isPinnedAt(pos) || adapter.isFixedAt(pos)));
        // The lambda reads the adapter field only when it is called, so building the callback
        // before the adapter exists is fine.
        selectionCallback.setSingleMode(ToolSettings.getInstance().isSingleMode());
        ItemTouchHelper touchHelper = new ItemTouchHelper(selectionCallback);
        // Long-press dragging is turned off after the helper is built; the helper still goes to
        // the adapter.
        selectionCallback.setLongPressEnabled(false);
        touchHelper.attachToRecyclerView(recyclerView);
        selection = new AlbumSelectionManager();
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(activity, 4.0f)));
        recyclerView.setHasFixedSize(false);
        adapter = new GroupAdapter(activity, selection, touchHelper, recyclerView);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // The grid's span total is the product of the two factors. For example, mode 3 and
        // getHeaderColumnCount() 2 give 6.
        layoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getDefaultMode() * adapter.getHeaderColumnCount());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers divide by getHeaderColumnCount() and items divide by the mode, so with the
                // example above a total of 6 splits 6/2 for headers and 6/3 for items. Both are
                // integer divisions, so uneven totals round down.
                return adapter.isHeaderPosition(position)
                        ? layoutManager.getSpanCount() / adapter.getHeaderColumnCount()
                        : layoutManager.getSpanCount() / ToolSettings.getInstance().getDefaultMode();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The listener is registered last, after the adapter and layout that
        // onSelectedCountChanged touches are in place.
        selection.setListener(this);
    }

    private void setSelectButtonState(boolean selectAll) {
        backgroundView.setSelected(selectAll);
    }

    /**
     * Puts the selection header back to zero selected and unchecked, and re-enables the More
     * button.
     */
    private void resetBottomBar() {
        titleView.setText(activity.getString(StringIds.selectedCountFormat, 0));
        backgroundView.setSelected(false);
        trailingView.findViewById(ResourceIds.actionMore).setEnabled(true);
        trailingView.findViewById(ResourceIds.actionMore).setAlpha(1.0f);
    }

    @Override
    protected void onResult(Object requestMode, Object data) {
        // data is the LoadResult built by loadWith.
        LoadResult result = (LoadResult) data;
        List<GroupEntity> groups = result.groups;
        adapter.setData(groups);
        // This flag gates the select-all toggle in onClick: until a result arrives with true,
        // tapping it only shows a loading message.
        pendingRefresh = (Boolean) requestMode;
        // The empty view is set only once data has arrived, so the loading animation, not the
        // empty view, shows before the first result.
        recyclerView.setEmptyView(loadingView);
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
        if (pendingGroup != null) {
            int index = groups.indexOf(pendingGroup);
            // Index 0 and a missing group (-1) are both skipped, and pendingGroup is kept for the
            // next result.
            if (index > 0 && index < groups.size()) {
                int shorterSide = Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));
                if (layoutManager != null) {
                    // Puts the album a third of the screen's shorter side below the top. For
                    // example, a 1080 by 2340 screen gives 1080 / 3 = 360 px.
                    layoutManager.scrollToPositionWithOffset(index, shorterSide / 3);
                }
                pendingGroup = null;
            }
        }
        // The merged albums from getGroups go to saveOrder, not the displayed groups list.
        AlbumSettings.getInstance().saveOrder(activity, result.items);
        // The grant tip shows only while permission 3 is still needed. The grant button requests
        // that same value, and PermissionAccessEvent hides the tip.
        if (PermissionUtils.needsPermission(activity, 3)) {
            permissionView.setVisibility(View.VISIBLE);
        } else {
            permissionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetHeader() {
        if (headerBehavior != null) {
            headerBehavior.pinHeader();
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        // Swipe works only while selection mode is on. The null check covers calls made before
        // initRecycler has run.
        return selection != null && selection.isSelectionMode();
    }

    /**
     * Leaves selection mode and redraws check marks. Many actions call this after they finish; it
     * does not reload data, which comes from the bus events.
     */
    @Override
    public void refreshContent() {
        selection.setSelectionMode(false);
        adapter.refreshCheckState();
    }

    @Override
    public void onSelectedCountChanged(int count) {
        titleView.setText(activity.getString(StringIds.selectedCountFormat, count));
        // All counts as selected when the count equals the adapter's normal items. setSelectAll
        // excludes special albums, so selecting everything that way sets the toggle.
        boolean allSelected = count == adapter.countNormalItems();
        setSelectButtonState(allSelected);
        refreshButtons();
    }

    @Override
    public void onMenuItemClick(MenuItem item, View anchor) {
        if (item.getId() == StringIds.select) {
            if (adapter.countNormalItems() <= 0) {
                ToastUtils.show(activity, StringIds.noData);
                return;
            }
            enterSelectionMode();
        } else if (item.getId() == StringIds.sort) {
            new ImageSortDialog(activity, 0).show();
        } else if (item.getId() == StringIds.viewOptions) {
            DialogHelper.showQuietDialog(activity, 0, null);
        } else if (item.getId() == StringIds.slideshow) {
            List<GroupEntity> selected = selection.getSelectedItems();
            AppExecutors.background().execute(() -> {
                // With nothing selected, the slideshow covers every image; otherwise it covers
                // only the images of the selected albums.
                List items = selected.isEmpty()
                        ? DataManager.getInstance().getAllImages()
                        : DataManager.getInstance().queryImages(selected);
                if (items.isEmpty()) {
                    ToastUtils.show(activity, StringIds.noData);
                } else {
                    // The cast requires the host activity to be a BasePreviewActivity.
                    activity.runOnUiThread(() -> ((BasePreviewActivity) activity).openPreviewList(items, null));
                }
            });
        } else if (item.getId() == StringIds.excludeAlbums) {
            ExcludeAlbumActivity.open(activity);
        } else if (item.getId() == StringIds.newAlbum) {
            if (adapter.getItems().isEmpty()) {
                ToastUtils.show(activity, StringIds.noData);
            } else {
                showNewAlbumDialog();
            }
        } else {
            // Any id not handled here falls through to the selection-based actions.
            handleMenuAction(item, anchor);
        }
    }

    @Override
    public void attach(ViewGroup container) {
        // Registration is tied to attach and detach, so the @Subscribe handlers below run only
        // while the page is attached.
        MainThreadEventBus.getInstance().register(this);
        super.attach(container);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public List getTopItems() {
        // Builds the selection menu from the selected albums. For example, one plain, unpinned
        // album not in a group, with no album lacking an id, gives pin, copy, move, add to group,
        // group operation, the shortcut if that option is enabled, image actions, change cover,
        // details and slideshow, plus remove-from-group if canUngroup allows it.
        List<GroupEntity> selected = selection.getSelectedItems();
        boolean hasGroup = AlbumHelper.hasGroup(selected);
        boolean hasNoAlbum = AlbumHelper.hasNoAlbum(selected);
        List<MenuItem> items = new ArrayList<>();
        if (AlbumHelper.allPinned(selected)) {
            items.add(MenuItem.of(StringIds.unpin));
        } else {
            items.add(MenuItem.of(StringIds.pin));
        }
        if (!hasGroup) {
            items.add(MenuItem.of(StringIds.copyToAlbum));
            items.add(MenuItem.of(StringIds.moveToAlbum));
        }
        if (AlbumHelper.canUngroup(selected)) {
            items.add(MenuItem.of(StringIds.removeFromGroup));
        }
        if (!hasNoAlbum) {
            items.add(MenuItem.of(StringIds.addToGroup));
            items.add(MenuItem.of(StringIds.groupOperation));
        }
        if (!hasGroup && selected.size() == 1 && AlbumSettings.getInstance().isOptionEnabled()) {
            items.add(MenuItem.of(StringIds.addShortcut));
        }
        items.add(MenuItem.of(StringIds.imageActions));
        if (!hasGroup && selected.size() == 1) {
            items.add(MenuItem.ofAlt(StringIds.changeCover));
            items.add(MenuItem.of(StringIds.albumDetails));
        }
        if (!hasGroup) {
            items.add(MenuItem.of(StringIds.slideshow));
        }
        return items;
    }

    @Override
    public void onEditModeChanged(boolean editing) {
        // The header is pinned when editing starts, so the selection title in the flipper stays in
        // view.
        if (editing && headerBehavior != null) {
            headerBehavior.pinHeader();
        }
        ((MainActivity) activity).setEditMode(editing);
        // Child 1 is the selection header and child 0 the normal title; the bottom bar resets to
        // zero selected on each switch.
        viewFlipper.setDisplayedChild(editing ? 1 : 0);
        resetBottomBar();
        adapter.refreshCheckState();
    }

    @Override
    public List getBottomItems() {
        return MenuItemFactory.createBottomItems();
    }

    @Override
    public List getMenuItems() {
        List menu = new ArrayList<>();
        menu.add(MenuItem.of(StringIds.select));
        menu.add(MenuItem.of(StringIds.layoutMode));
        menu.add(MenuItem.ofAlt(StringIds.sort));
        menu.add(MenuItem.ofAlt(StringIds.viewOptions));
        menu.add(MenuItem.of(StringIds.excludeAlbums));
        menu.add(MenuItem.of(StringIds.slideshow));
        // The private album entry is offered only when the private space is not hidden, the same
        // flag loadWith checks.
        if (!AppConfig.privateSpaceHidden) {
            menu.add(MenuItem.of(StringIds.privateAlbum));
        }
        menu.add(MenuItem.of(StringIds.settings));
        return menu;
    }

    /**
     * Turns selection mode on if needed, then either clears the selection or selects a copy of all
     * items minus the adapter's special albums, so those can never be bulk-selected.
     */
    public void setSelectAll(boolean selectAll) {
        if (!selection.isSelectionMode()) {
            selection.setSelectionMode(true);
        }
        if (!selectAll) {
            selection.clearSelection();
        } else {
            List<GroupEntity> items = new ArrayList<>(adapter.getItems());
            Iterator<GroupEntity> iterator = items.iterator();
            while (iterator.hasNext()) {
                GroupEntity entity = iterator.next();
                if (adapter.isSpecialAlbum(entity)) {
                    iterator.remove();
                }
            }
            selection.setSelectedItems(items);
        }
        adapter.refreshCheckState();
    }

    @Subscribe
    public void onBillingChange(BillingChangeEvent event) {
        refreshToolbarVisibility();
    }

    @Override
    public void onClick(View v) {
        // While the privacy lock is on, every click on this page is ignored.
        if (PrivacyState.isLocked()) {
            return;
        }
        int id = v.getId();
        if (v.getId() == ResourceIds.toolbarSearch) {
            AndroidUtil.start(activity, SearchActivity.class);
        } else if (v.getId() == ResourceIds.toolbarAdd) {
            new ActionDialog(activity, new AlbumOptionsListener(this)).show();
        } else if (v.getId() == ResourceIds.toolbarMore) {
            ((MainActivity) activity).openMainPopup(v);
        } else if (id == ResourceIds.selectClose) {
            if (selection.isSelectionMode()) {
                refreshContent();
            }
        } else if (id == ResourceIds.selectAll) {
            // The select-all toggle's new state is the inverse of its current selected state.
            if (!pendingRefresh) {
                MessageUtils.showMessage(activity, StringIds.loading);
            } else {
                boolean selectAll = !v.isSelected();
                setSelectAll(selectAll);
            }
        } else if (id == ResourceIds.permissionGrant) {
            // The result of this request is not handled here; the tip is hidden by
            // onPermissionAccess.
            PermissionUtils.request(activity, 2000, 3, new ActivityDialogLauncher());
        } else if (id == ResourceIds.createAlbum) {
            if (adapter.getItems().isEmpty()) {
                ToastUtils.show(activity, StringIds.noData);
            } else {
                showNewAlbumDialog();
            }
        } else {
            handleClick(v);
        }
    }

    @Subscribe
    public void onColumnsChange(AlbumColumnsChangeEvent event) {
        if (layoutManager != null) {
            // The span total uses the same product as initRecycler, so the span lookup's divisions
            // stay in step with the new mode.
            layoutManager.setSpanCount(ToolSettings.getInstance().getDefaultMode() * adapter.getHeaderColumnCount());
            if (selectionCallback != null) {
                selectionCallback.setSingleMode(ToolSettings.getInstance().isSingleMode());
            }
            adapter.refreshCheckState();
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
    public void onDataChange(DataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onHidePrivate(PrivacyChangeEvent event) {
        if (layoutManager != null) {
            // This uses the same product as initRecycler(). The reload then adds or drops
            // the private album.
            layoutManager.setSpanCount(ToolSettings.getInstance().getDefaultMode() * adapter.getHeaderColumnCount());
        }
        reload();
    }

    @Subscribe
    public void onPermissionAccess(PermissionAccessEvent event) {
        if (permissionView != null) {
            permissionView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSDLogoChange(EmptyHolderSixth event) {
        if (adapter != null) {
            adapter.refreshCheckState();
        }
    }

    @Subscribe
    public void onSortTypeChange(EmptyHolderThird event) {
        reload();
    }

    @Override
    public void reload() {
        // Every data-change event ends here; the result arrives through loadWith on the loader and
        // then onResult.
        loadAsync(AppConfig.loadKey);
    }

    @Override
    protected Object loadWith(Object loadMode) {
        // Runs away from the main thread and returns a LoadResult whose groups feed the adapter
        // and whose items feed saveOrder.
        LoadResult result = new LoadResult();
        List<GroupEntity> items = DataManager.getInstance().getGroups(false);
        AlbumHelper.mergeAlbumInfo(items);
        result.items = items;
        result.groups = AlbumHelper.loadAlbums(activity, AppConfig.albumMode);
        // Built-in albums are put in front of the user's albums
        if (!AppConfig.hideFirstAlbum) {
            // Each built-in album is inserted at index 0, so later inserts come first. With all
            // photos shown, the order is recent, all videos, favorite, all photos, then the loaded
            // albums.
            result.groups.add(0, new GroupEntity(12, activity.getString(StringIds.allPhotos)));
        }
        GroupEntity favoriteAlbum = new GroupEntity(2, activity.getString(StringIds.favorite), "Favorite");
        // Favorite and recent are written to the data manager on each load, before they are added
        // to the list.
        DataManager.getInstance().insertGroup(favoriteAlbum);
        DataManager.getInstance().saveGroup(favoriteAlbum, AppConfig.albumMode);
        result.groups.add(0, favoriteAlbum);
        result.groups.add(0, new GroupEntity(3, activity.getString(StringIds.allVideos)));
        GroupEntity recentAlbum = new GroupEntity(15, activity.getString(StringIds.recent), "Recent");
        DataManager.getInstance().saveGroup(recentAlbum, AppConfig.albumMode);
        DataManager.getInstance().insertGroup(recentAlbum);
        result.groups.add(0, recentAlbum);
        // Records the list size before the private album is added, so it counts the built-in and
        // loaded albums only.
        AlbumHelper.currentIndex = result.groups.size();
        if (!AppConfig.privateSpaceHidden) {
            GroupEntity privateAlbum = new GroupEntity(13, activity.getString(StringIds.privateAlbum));
            // GroupAdapter shows id 13 as the Trash tile: its count is what the trash holds.
            privateAlbum.setCount(BucketRepository.getInstance().getTrashList().size());
            // The private album is appended after all the others, so it is last.
            result.groups.add(privateAlbum);
        }
        return result;
    }

    /**
     * If selection mode is on, this leaves it before returning true; otherwise it returns false
     * with no side effect.
     */
    @Override
    public boolean isCacheable() {
        if (selection.isSelectionMode()) {
            refreshContent();
            return true;
        }
        return false;
    }

    public void showNewAlbumDialog() {
        CreateFolderDialog dialog = new CreateFolderDialog(activity, new NewAlbumListener(this));
        // An exception from show() is printed and ignored, so the page keeps running without the
        // dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enterSelectionMode() {
        selection.setSelectionMode(true);
        adapter.refreshCheckState();
    }

    /**
     * Holds the output of loadWith until onResult runs on the UI thread.
     */
    static class LoadResult {
        List groups;
        List items;
    }
}
