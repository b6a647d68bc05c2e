/*
 * Shows a grid of merged albums, lets the user select them, and deletes their images or opens one
 * album for moving. The class is its own Runnable: run() builds the album list on a background
 * executor and posts it to onAlbumsLoaded, which fills the adapter and stops the refresh spinner.
 * The initial load, manual refresh, sort changes and bus data events all reload this way. The
 * adapter's selection manager calls back into onSelectCountChange and onSelectModeChange, which
 * switch the toolbar flipper, the count text and the bottom action bar. initViews creates the
 * adapter and every view field, so the other callbacks rely on it having run first.
 */
package com.prisario.gallery.activity;

import app.gallery.db.DataManager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import app.model.MediaDataChangeEvent;
import app.model.IndexedEntity;
import app.model.EmptyHolderThird;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.ActivityStack;
import com.lb.library.AndroidUtil;

import util.DensityUtil;
import util.ToastUtils;
import util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.AlbumListAdapter;

import app.album.AdHelper;
import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.ToolSettings;

import app.gallery.PrivacyState;

import app.dialog.ThemeSortDialog;

import ui.theme.Theme;

import skin.ThemeColors;

import bus.Subscribe;

import menu.ActionMenu;
import menu.MenuItem;
import menu.TaskManager;

import executor.AppExecutors;

public class AddressAlbumActivity extends BasePreviewActivity implements View.OnClickListener, AlbumSelectionManager.SelectionCountListener, Runnable, TaskManager.TaskListener {
    private AlbumListAdapter adapter;
    private TextView countText;
    private ImageView selectAllView;
    private ViewFlipper flipper;
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * Handles the bottom-bar buttons that reach here through onClick. An empty selection only
     * shows a toast. Delete looks up the images of all selected groups off the UI thread, then
     * deletes them on the UI thread and clears the selection in the completion callback.
     */
    private void onBottomClick(View view) {
        final List<GroupEntity> groupEntities = adapter.getSelectionManager().getSelectedItems();
        if (groupEntities.isEmpty()) {
            ToastUtils.show(this, R.string.no_select_item);
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.menu_delete) {
            AppExecutors.getExecutor().execute(() -> {
                final List images = DataManager.getInstance().getImagesInGroups(groupEntities);
                runOnUiThread(() -> deleteImages(groupEntities, images, () -> adapter.clearSelection()));
            });
        } else if (viewId == R.id.menu_move) {
            // The selection is known to be non-empty from the check above, so get(0) has an
            // element. onSelectCountChange disables this button when more than one album is
            // selected.
            GroupEntity groupEntity = adapter.getSelectionManager().getSelectedItems().get(0);
            DetailAlbumActivity.start(this, groupEntity, false);
        }
    }

    /**
     * Runs on the UI thread with the list built in run(). The refresh layout is null-checked
     * before the spinner is stopped.
     */
    private void onAlbumsLoaded(final List<GroupEntity> list) {
        adapter.setAlbums(list);
        recyclerView.setEmptyView(emptyView);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The activity is launched only from the callback that AdHelper runs after its interstitial
     * step.
     */
    public static void startWithAd(BaseActivity activity) {
        AdHelper.showFeatureInterstitial(activity, () -> AndroidUtil.start(activity, AddressAlbumActivity.class));
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (toolbar != null) {
            // The toolbar view is inflated without a parent, so the layout params are supplied
            // explicitly when it is added below.
            View toolbarContent = getLayoutInflater().inflate(R.layout.toobal_album, null);

            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            toolbar.addView(toolbarContent, layoutParams);
            toolbarContent.findViewById(R.id.action_more).setOnClickListener(this);
            ((TextView) toolbarContent.findViewById(R.id.toolbar_title)).setText(R.string.gallery_address);
        }

        flipper = view.findViewById(R.id.gallery_album_flipper);
        view.findViewById(R.id.albums_select_close).setOnClickListener(this);
        selectAllView = view.findViewById(R.id.photoSelect);
        selectAllView.setOnClickListener(this);
        countText = view.findViewById(R.id.select_title);
        // These two are looked up on the activity rather than on the passed view.
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout.setTargetView(recyclerView);

        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 4.0f)));
        // The column count comes from the tool settings' effective mode at the time the view is
        // created.
        recyclerView.setLayoutManager(new GridLayoutManager(this, ToolSettings.getInstance().getEffectiveMode()));

        emptyView = view.findViewById(R.id.empty_view);
        PrivacyState.bindPrivateAlbum(emptyView, new GroupEntity(6, getString(R.string.gallery_address)));
        adapter = new AlbumListAdapter(this);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // After this, selection changes reach onSelectCountChange and onSelectModeChange.
        adapter.getSelectionManager().addListener(this);

        // hideLayout is an inherited field. Of its buttons, only delete and move are left usable
        // here, and share, copy and favorite are hidden.
        hideLayout = view.findViewById(R.id.gallery_bottom_hide_layout);
        hideLayout.findViewById(R.id.menu_delete).setOnClickListener(this);
        hideLayout.findViewById(R.id.menu_share).setVisibility(View.GONE);
        hideLayout.findViewById(R.id.menu_copy).setVisibility(View.GONE);
        hideLayout.findViewById(R.id.menu_favorite).setVisibility(View.GONE);
        hideLayout.findViewById(R.id.menu_move).setVisibility(View.VISIBLE);
        hideLayout.findViewById(R.id.menu_move).setOnClickListener(this);
        // Starts the first load by running run() on the executor.
        AppExecutors.getExecutor().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery_album;
    }

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    public List getMenuItems() {
        // Each item is identified by its string resource id, and onMenuItemClick compares those
        // same ids.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItem.create(R.string.refresh));
        menuItems.add(MenuItem.create(R.string.select_all));
        menuItems.add(MenuItem.createWithIcon(R.string.sort_title));
        menuItems.add(MenuItem.create(R.string.preview));
        return menuItems;
    }

    @Override
    public void onSelectCountChange(int selectCount) {
        countText.setText(getString(R.string.selected_items, selectCount));
        // For example, with 3 visible albums, selecting 3 marks the select-all icon as selected,
        // while selecting 2 clears it.
        boolean selectAll = selectCount == adapter.getVisibleAlbums().size();
        selectAllView.setSelected(selectAll);

        // Moving is only possible for a single album
        if (selectCount > 1) {
            hideLayout.findViewById(R.id.menu_move).setEnabled(false);
            hideLayout.findViewById(R.id.menu_move).setAlpha(0.3f);
        } else {
            hideLayout.findViewById(R.id.menu_move).setEnabled(true);
            hideLayout.findViewById(R.id.menu_move).setAlpha(1f);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item, View anchor) {
        if (item.getId() == R.string.refresh) {
            // Refresh simply queues run() again.
            AppExecutors.getExecutor().execute(this);
        } else if (item.getId() == R.string.select_all) {
            if (adapter.getVisibleAlbums().isEmpty()) {
                ToastUtils.show(this, R.string.no_albums);
                return;
            }
            adapter.selectAll();
        } else if (item.getId() == R.string.sort_title) {
            new ThemeSortDialog(this).show();
        } else if (item.getId() == R.string.preview) {
            // Loads all images off the UI thread. An empty result shows a toast instead of opening
            // the preview.
            AppExecutors.getExecutor().execute(() -> {
                final List images = DataManager.getInstance().getAllImages();
                runOnUiThread(() -> {
                    if (images.isEmpty()) {
                        ToastUtils.show(AddressAlbumActivity.this, R.string.no_albums);
                        return;
                    }
                    openPreviewList(images, null);
                });
            });
        } else if (item.getId() == R.string.setting) {
            SettingActivity.start(this);
        }
    }

    @Override
    public void onSelectModeChange(boolean selectMode) {
        // Pull-to-refresh stays disabled for as long as select mode is on.
        refreshLayout.setRefreshEnabled(!selectMode);
        if (selectMode) {
            // Child 1 is the selection header and child 0 is the normal toolbar.
            flipper.setDisplayedChild(1);
            hideLayout.clearAnimation();
            hideLayout.setVisibility(View.VISIBLE);
            hideLayout.startAnimation(showAnimation);
        } else {
            flipper.setDisplayedChild(0);
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAnimation);
        }
        // A mode switch starts with zero selected, so the count, the select-all icon and the move
        // button are all reset.
        countText.setText(getString(R.string.selected_items, 0));
        selectAllView.setSelected(false);
        hideLayout.findViewById(R.id.menu_move).setEnabled(true);
        hideLayout.findViewById(R.id.menu_move).setAlpha(1f);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeColors colors = (ThemeColors) theme;

        // selectAllView is null until initViews assigns it.
        if (selectAllView != null) {
            ImageViewCompat.setImageTintList(selectAllView, ColorUtil.getContrastColor(colors.getIconColor(), colors.getAccentColor()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: an open preview consumes it first, then an active selection is
        // cleared, and only then does the activity leave.
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        if (adapter.getSelectionManager().hasSelection()) {
            adapter.clearSelection();
            return;
        }
        // Last activity in the stack: open the launcher screen before leaving
        if (ActivityStack.getInstance().getSize() <= 1) {
            try {
                // getLaunchIntentForPackage can return null. Any exception here is only printed,
                // and the normal back handling still runs.
                startActivity(this.getPackageManager().getLaunchIntentForPackage(this.getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // All clicks are ignored while PrivacyState reports it is locked.
        if (PrivacyState.isLocked()) {
            return;
        }
        if (view.getId() == R.id.action_more) {
            new ActionMenu(this, this).show(view);
        } else if (view.getId() == R.id.albums_select_close) {
            if (adapter.getSelectionManager().hasSelection()) {
                adapter.clearSelection();
            }
        } else if (view.getId() == R.id.photoSelect) {
            // Passes the inverse of the icon's selected state. If the icon shows everything
            // selected, false is passed; otherwise true is passed.
            adapter.setSelectMode(!view.isSelected());
        } else {
            // Any other id is treated as a bottom-bar button.
            onBottomClick(view);
        }
    }

    /**
     * The three subscribers work only because shouldRegisterBus returns true, and each one reloads
     * the album list through run().
     */
    @Subscribe
    public void onDataChange(IndexedEntity entity) {
        AppExecutors.getExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent entity) {
        AppExecutors.getExecutor().execute(this);
    }

    @Subscribe
    public void onSortTypeChange(EmptyHolderThird entity) {
        AppExecutors.getExecutor().execute(this);
    }

    @Override
    public void run() {
        final List<GroupEntity> mergedAlbumList = AlbumHelper.getMergedAlbumList();
        runOnUiThread(() -> onAlbumsLoaded(mergedAlbumList));
    }
}
