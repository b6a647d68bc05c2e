/*
 * Abstract base for a privacy album page. It builds the select title bar, a body with a loading
 * animation, a header group, a security tip and an add button, plus a bottom bar with unhide,
 * delete, rename and more buttons. Clicks and menu items are dispatched here, while subclasses
 * supply the data (albums, sub items, current and checked items, selection manager and record) and
 * the actions (`selectAll`, `onRefresh`, `deleteItems`, `initData`). Work that reads the current
 * items runs on `AppExecutors.background()` and returns to the UI thread with `runOnUiThread`
 * before touching views. The constructor calls `initTopViews` and then `initData`, so a subclass's
 * `initData` runs before that subclass's own field initializers.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.ImageSelection;
import app.dialog.ButtonDialog;
import app.dialog.DialogHelper;
import app.dialog.RenameDialog;
import app.dialog.SortOptionsDialog;
import app.dialog.TogglePopup;
import app.dialog.VideoSortDialog;
import executor.AppExecutors;
import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.helper.ProgressHelper;
import app.model.MainThreadEventBus;
import app.model.PrivacyViewEvent;
import app.popup.ItemMenuManager;
import menu.MenuItem;
import menu.TaskManager;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import util.DensityUtil;
import util.ToastUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlbumPage extends BaseContentPage {
    /**
     * Gate for the add actions: below 1 they show a no-data toast instead of proceeding.
     */
    public int selectedCount;
    protected GalleryRecyclerView recyclerView;
    protected View groupHeaderView;
    protected LottieAnimationView loadingView;
    protected View privacyTipView;
    protected View emptyView;
    protected GridLayoutManager gridLayoutManager;
    protected TaskManager topPopup, bottomPopup;
    protected SlidingSelectLayout slidingSelectLayout;
    protected ProgressHelper progressHelper;
    /**
     * List used by preview and handed to the select dialog; preview treats null the same as empty.
     */
    protected List selectedItems;
    /**
     * Listener for an `ImageSelection`. Count changes rebuild the toolbar from both groups and
     * items, and mode changes reset it.
     */
    protected ImageSelection.SelectionListener privacyListener = new ImageSelection.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            updateSelectionUi(BaseAlbumPage.this);
        }

        @Override
        public void onModeChanged(boolean selectionMode) {
            ((PrivacyActivity) activity).showDetailPanel(selectionMode);
            resetSelectionUi(BaseAlbumPage.this);
            // The tip and the add button are hidden during selection; outside it, the tip still
            // depends on the static `AppConfig.showSecurityTip` flag.
            privacyTipView.setVisibility(AppConfig.showSecurityTip && !selectionMode ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(!selectionMode ? View.VISIBLE : View.GONE);
            // Rename is re-enabled on each mode change; `refreshToolbar` dims it again on the next
            // count change if the selection does not allow renaming.
            trailingView.findViewById(ResourceIds.privacy_bottom_rename).setEnabled(true);
            trailingView.findViewById(ResourceIds.privacy_bottom_rename).setAlpha(1.0f);
        }

        @Override
        public void onSelectionCleared() {
            onRefresh();
        }
    };
    /**
     * Listener for the album selection manager: counts rebuild the toolbar, and mode changes only
     * restore the rename button.
     */
    protected AlbumSelectionManager.SelectionListener selectionListener = new AlbumSelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            updateSelectionUi(BaseAlbumPage.this);
        }

        @Override
        public void onModeChanged(boolean selectionMode) {
            trailingView.findViewById(ResourceIds.privacy_bottom_rename).setEnabled(true);
            trailingView.findViewById(ResourceIds.privacy_bottom_rename).setAlpha(1.0f);
        }
    };

    /**
     * Static forwarders so the anonymous listeners can reach the private toolbar methods through
     * the page reference.
     */
    private static void updateSelectionUi(BaseAlbumPage page) {
        page.refreshToolbar();
    }

    private static void resetSelectionUi(BaseAlbumPage page) {
        page.resetToolbar();
    }

    private void refreshToolbar() {
        List selectedGroups = getSelectionManager().getSelectedGroups();
        // The title counts selected groups plus selected selectedGroups, e.g. 2 groups and 3 selectedGroups shows
        // 5.
        int count = selectedGroups.size() + getSelectionRecord().getSelectedItems().size();
        titleView.setText(activity.getString(StringIds.selected_count, count));
        // Select-all lights only when every album and every sub item is selected. For example, 4
        // of 4 albums and 10 of 10 items lights it, while 4 of 4 albums and 9 of 10 items does
        // not.
        backgroundView.setSelected(selectedGroups.size() == getAlbums().size() && getSubItems().size() == getSelectionRecord().getSelectedItems().size());
        // Renaming is only possible while exactly one group and no image is selected
        boolean canRename = selectedGroups.size() == 1 && getSelectionRecord().getSelectedItems().isEmpty();
        trailingView.findViewById(ResourceIds.privacy_bottom_rename).setEnabled(canRename);
        // A disabled rename button is drawn at 40% opacity and an enabled one fully opaque.
        trailingView.findViewById(ResourceIds.privacy_bottom_rename).setAlpha(canRename ? 1.0f : 0.4f);
    }

    private void resetToolbar() {
        titleView.setText(activity.getString(StringIds.selected_count, 0));
        backgroundView.setSelected(false);
    }

    /**
     * The order matters: `initData` may rely on the views that `initTopViews` has just assigned.
     */
    public BaseAlbumPage(BaseGalleryActivity activity) {
        super(activity);
        initTopViews();
        initData();
    }

    private void initTopViews() {
        leadingView = activity.getLayoutInflater().inflate(LayoutIds.select_title_bar, null);
        iconView = leadingView.findViewById(ResourceIds.select_close);
        iconView.setOnClickListener(this);
        backgroundView = leadingView.findViewById(ResourceIds.select_all);
        backgroundView.setOnClickListener(this);
        titleView = leadingView.findViewById(ResourceIds.select_count);
        rootView = activity.getLayoutInflater().inflate(LayoutIds.privacy_album_page, null);
        slidingSelectLayout = rootView.findViewById(ResourceIds.sliding_select_layout);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        // Grid spacing of 4 dp converted by `DensityUtil`.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(activity, 4.0f), 2));
        recyclerView.setVisibility(View.GONE);
        loadingView = rootView.findViewById(ResourceIds.loading_view);
        // The loading animation starts here and is not stopped anywhere in this class.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        groupHeaderView = rootView.findViewById(ResourceIds.empty_view);
        groupHeaderView.findViewById(ResourceIds.empty_add).setOnClickListener(this);
        // The header is bound to a fixed group of type 12 named with the privacy group string.
        PrivacyState.bindGroup(groupHeaderView, new GroupEntity(12, activity.getString(StringIds.privacy_group_name)));

        rootView.findViewById(ResourceIds.tip_close).setOnClickListener(this);
        privacyTipView = rootView.findViewById(ResourceIds.security_tip);
        // The tip's initial visibility comes from the process-wide static flag.
        privacyTipView.setVisibility(AppConfig.showSecurityTip ? View.VISIBLE : View.GONE);
        privacyTipView.setOnClickListener(this);
        emptyView = rootView.findViewById(ResourceIds.add_button);
        emptyView.setOnClickListener(this);

        trailingView = activity.getLayoutInflater().inflate(LayoutIds.privacy_bottom_bar, null);
        // This page shows unhide instead of hide.
        trailingView.findViewById(ResourceIds.privacy_bottom_hide).setVisibility(View.GONE);
        trailingView.findViewById(ResourceIds.privacy_bottom_unhide).setVisibility(View.VISIBLE);
        trailingView.findViewById(ResourceIds.privacy_bottom_unhide).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.privacy_bottom_delete).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.privacy_bottom_rename).setOnClickListener(this);
        trailingView.findViewById(ResourceIds.privacy_bottom_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (PrivacyState.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (view.getId() == ResourceIds.main_menu) {
            ((MainActivity) activity).openMainPopup(view);
        } else if (id == ResourceIds.tip_close) {
            // Closing the tip clears the static flag and increments the stored close count, e.g. a
            // stored 2 becomes 3.
            AppConfig.showSecurityTip = false;
            int count = AppSettings.getInstance().getCloseTip();
            AppSettings.getInstance().setCloseTip(count + 1);
            privacyTipView.setVisibility(View.GONE);
        } else if (id == ResourceIds.security_tip) {
            SetSecurityActivity.start(activity);
        } else if (id == ResourceIds.add_button || id == ResourceIds.empty_add) {
            // The add entry points are refused while `selectedCount` is below 1; otherwise the add
            // screen starts with an empty string argument.
            if (selectedCount < 1) {
                ToastUtils.show(activity, StringIds.no_data);
                return;
            } else {
                AddSelectPrivacyActivity.start(activity, "");
            }
        } else if (id == ResourceIds.select_close) {
            // Close does not leave selection mode directly; it calls `refreshContent`.
            refreshContent();
        } else if (id == ResourceIds.select_all) {
            // The toggle's selected state reflects "everything selected", so a click asks for the
            // opposite.
            selectAll(!view.isSelected());
        } else {
            handleViewClick(view);
        }
    }

    private void handleViewClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.privacy_bottom_unhide) {
            // `getCurrentItems` runs off the main thread; the empty check, toast and dialog all
            // run back on the UI thread.
            AppExecutors.background().execute(() -> {
                List<ImageEntity> items = getCurrentItems();
                activity.runOnUiThread(() -> {
                    if (items.isEmpty()) {
                        ToastUtils.show(BaseAlbumPage.this.activity, StringIds.select_nothing);
                    } else {
                        // Unhiding waits for the dialog's button; content is refreshed only if the
                        // metadata update reports success.
                        ButtonDialog buttonDialog = new ButtonDialog(BaseAlbumPage.this.activity, v -> {
                            ImageOperations.updateImagesMetadata(activity, items, success -> {
                                if (success) {
                                    refreshContent();
                                }
                            });
                        });
                        buttonDialog.show();
                    }
                });
            });
        } else if (id == ResourceIds.privacy_bottom_delete) {
            AppExecutors.background().execute(() -> {
                List<ImageEntity> items = getCurrentItems();
                activity.runOnUiThread(() -> {
                    if (items.isEmpty()) {
                        ToastUtils.show(BaseAlbumPage.this.activity, StringIds.select_nothing);
                    } else {
                        // Content is refreshed only on successful deletion.
                        ImageOperations.deleteImages(activity, items, success -> {
                            if (success) {
                                refreshContent();
                            }
                        });
                    }
                });
            });
        } else if (view.getId() == ResourceIds.privacy_bottom_rename) {
            try {
                // With no group selected, `get(0)` throws and the catch turns the click into a
                // no-op.
                GroupEntity item = getSelectionManager().getSelectedGroups().get(0);
                renameGroup(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == ResourceIds.privacy_bottom_more) {
            // Kept in a field so `detach` can dismiss it.
            bottomPopup = new ItemMenuManager(activity, this);
            bottomPopup.show(view);
        }
    }

    /**
     * Called from this class's constructor, before subclass fields are initialized.
     */
    protected abstract void initData();

    @Override
    public List getTopItems() {
        List<ImageEntity> items = getCheckedItems();
        List list = new ArrayList();
        list.add(MenuItem.create(StringIds.move_to_privacy_album));
        list.add(MenuItem.create(StringIds.menu_select));
        // Wallpaper is offered only for exactly one checked item, with no group selected and no
        // video among the checked items.
        if (items.size() == 1 && getSelectionManager().getSelectedGroups().isEmpty() && !AlbumHelper.containsVideo(items)) {
            list.add(MenuItem.create(StringIds.set_as_wallpaper));
        }
        return list;
    }

    /**
     * Called on a background thread from `handleViewClick` and `handleMenuItem`.
     */
    protected abstract List getCurrentItems();

    /**
     * Called on the caller's thread by `getTopItems`.
     */
    protected abstract List getCheckedItems();

    @Override
    public void onMenuItemClick(MenuItem item, View view) {
        if (item.getTitleId() == StringIds.add_to_privacy) {
            if (selectedCount < 1) {
                ToastUtils.show(activity, StringIds.no_data);
            } else {
                activity.showAddPrivacyDialog();
            }
        } else if (item.getTitleId() == StringIds.select_mode) {
            // Refused with a no-data toast when both getSubItems and getAlbums are empty;
            // otherwise deleteItems runs.
            if (getSubItems().isEmpty() && getAlbums().isEmpty()) {
                ToastUtils.show(activity, StringIds.no_data);
            } else {
                deleteItems();
            }
        } else if (item.getTitleId() == StringIds.view_as) {
            // A view-as change writes the setting and posts `PrivacyViewEvent` only when the
            // stored value actually differs, so re-choosing the current mode posts nothing.
            TogglePopup togglePopup = new TogglePopup(activity, 1, new TogglePopup.ToggleListener() {
                @Override
                public void onChanged(boolean isOn) {
                    if (isOn) {
                        if (AppSettings.getInstance().getPrivacyViewAs() != AppConfig.privacyViewToggled) {
                            AppSettings.getInstance().setPrivacyViewAs(AppConfig.privacyViewToggled);
                            MainThreadEventBus.getInstance().post(new PrivacyViewEvent());
                        }
                    }
                    if (!isOn) {
                        if (AppSettings.getInstance().getPrivacyViewAs() != AppConfig.privacyViewDefault) {
                            AppSettings.getInstance().setPrivacyViewAs(AppConfig.privacyViewDefault);
                            MainThreadEventBus.getInstance().post(new PrivacyViewEvent());
                        }
                    }
                }

                @Override
                public boolean isChecked() {
                    // The toggle shows as on when the stored value equals `privacyViewToggled`.
                    return AppSettings.getInstance().getPrivacyViewAs() == AppConfig.privacyViewToggled;
                }
            });
            togglePopup.show();
        } else if (item.getTitleId() == StringIds.sort_by) {
            // `ImageGridPage2` opens the sort dialog with type 0; every other subclass uses type
            // 1.
            int type = 1;
            if (this instanceof ImageGridPage2) {
                type = 0;
            }
            SortOptionsDialog sortOptionsDialog = new SortOptionsDialog(activity, type);
            sortOptionsDialog.show();
        } else if (item.getTitleId() == StringIds.album_order) {
            VideoSortDialog sortOptionsDialog = new VideoSortDialog(activity);
            sortOptionsDialog.show();
        } else if (item.getTitleId() == StringIds.display_options) {
            DialogHelper.showQuietDialog(activity, 1, null);
        } else if (item.getTitleId() == StringIds.preview) {
            // With no `selectedItems` set, preview shows a no-data toast and does nothing else.
            if (selectedItems == null || selectedItems.isEmpty()) {
                ToastUtils.show(activity, StringIds.no_data);
                return;
            }
            ((BasePreviewActivity) activity).openPreviewList(selectedItems, null);
        } else if (item.getTitleId() == StringIds.security_settings) {
            AndroidUtil.start(activity, SecuritySettingActivity.class);
        } else {
            // Remaining ids, such as wallpaper, select and move, need the current items and take
            // the background path.
            handleMenuItem(item);
        }
    }

    public void renameGroup(GroupEntity entity) {
        // The callback holds the page and the group so it can check for duplicate names and
        // refresh afterwards; an exception thrown by `show` is printed and otherwise ignored.
        RenameDialog renameFolderDialog = new RenameDialog(activity, 1, new RenameAlbumCallback(this, entity));
        try {
            renameFolderDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List getMenuItems() {
        List list = new ArrayList();
        list.add(MenuItem.create(StringIds.select_mode));
        list.add(MenuItem.createExpandable(StringIds.view_as));
        // Sort is offered only when sub items exist. Album order needs at least three entries in
        // getAlbums.
        if (!getSubItems().isEmpty()) {
            list.add(MenuItem.createExpandable(StringIds.sort_by));
        }
        if (getAlbums().size() >= 3) {
            list.add(MenuItem.createExpandable(StringIds.album_order));
        }
        // Display options, preview and the two settings entries are always present, after the
        // conditional sort entries.
        list.add(MenuItem.createExpandable(StringIds.display_options));
        list.add(MenuItem.create(StringIds.preview));
        list.add(MenuItem.create(StringIds.security_settings));
        list.add(MenuItem.create(StringIds.menu_settings));
        return list;
    }

    private void handleMenuItem(MenuItem item) {
        // Current items are read in the background, and the menu action runs on the UI thread with
        // that snapshot.
        AppExecutors.background().execute(() -> {
            List<ImageEntity> items = getCurrentItems();
            activity.runOnUiThread(() -> {
                if (item.getTitleId() == StringIds.set_as_wallpaper) {
                    // Needs at least one current item; only the first is used.
                    ImageOperations.setAsWallpaper(activity, items.get(0));
                } else if (item.getTitleId() == StringIds.menu_select) {
                    // A fresh `ImageSelection` preloaded with the current items is paired with
                    // `selectedItems` in the dialog.
                    ImageSelection selection = new ImageSelection();
                    selection.retainSelected(items);
                    selection.setSelectedItems(items);
                    DialogHelper.showSelectDialog(activity, selectedItems, selection);
                } else if (item.getTitleId() == StringIds.move_to_privacy_album) {
                    MoveToPrivacyAlbumActivity.start(activity, items);
                }
            });
        });
    }

    protected abstract void selectAll(boolean selectAll);

    protected abstract List getAlbums();

    protected abstract List getSubItems();

    protected abstract AlbumSelectionManager getSelectionManager();

    protected abstract void onRefresh();

    protected abstract ImageSelection getSelectionRecord();

    protected abstract void deleteItems();

    @Override
    public void detach() {
        // Any popups still open are dismissed after the base detach.
        super.detach();
        if (topPopup != null) {
            topPopup.onDismiss();
        }
        if (bottomPopup != null) {
            bottomPopup.onDismiss();
        }
    }

    static class ItemLists {
        List groups;
        List albums;
        List images;
        List videos;
    }

}
