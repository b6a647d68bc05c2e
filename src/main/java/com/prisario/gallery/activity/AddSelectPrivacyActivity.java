/*
 * Runs a picker that moves chosen images into a private album named in the intent. initRecycler
 * reads the name and the new-album flag, builds the grid, and starts loading. loadInBackground
 * groups the queried images, and onDataLoaded fills the adapter and enters select mode. The
 * adapter's selection manager reports back through onCountChanged, which drives the title, the
 * buttons and the allSelected flag. Confirm runs the move on an executor, then on the UI thread it
 * shows a tip, opens AlbumPrivacyActivity, posts AlbumChangeEvent and finishes. Bus events,
 * enabled by shouldRegisterBus, lock the screen, hide the privacy view or close it.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import skin.ThemeColors;

import app.album.ImageSelection;
import app.album.AlbumHelper;
import app.album.ToolSettings;

import app.gallery.adapter.GroupImageAdapter;

import app.model.AlbumChangeEvent;
import event.ClosePrivacyEvent;
import app.model.LockPrivateEvent;
import app.model.MainThreadEventBus;
import app.model.CancelLockEvent;
import app.model.UnlockPrivateEvent;

import app.resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import bus.OnEvent;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import repository.BucketRepository;

import util.ColorUtil;
import util.DensityUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import ui.theme.Theme;

import executor.AppExecutors;

public class AddSelectPrivacyActivity extends BasePrivacyActivity implements
        ImageSelection.SelectionListener, View.OnClickListener {
    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView;
    private GroupImageAdapter adapter;
    private View emptyView;
    private GridLayoutManager layoutManager;
    private ImageView selectAllView;
    private ImageView confirmView;
    private String albumName;
    /**
     * Set from the live count in onCountChanged and flipped by the select-all button, so a tap
     * acts on the last known state.
     */
    private boolean allSelected;
    /**
     * True only when start received a non-empty name. After a successful move it triggers
     * saveNewAlbum.
     */
    private boolean isNewAlbum;
    private TextView titleView;

    /**
     * Opens the picker that moves the chosen pictures into the private album albumName. A typed
     * name (a new album) is saved with the pictures; an empty one adds to the private space.
     */
    public static void start(BaseActivity activity, String albumName) {
        Intent intent = new Intent(activity, AddSelectPrivacyActivity.class);
        intent.putExtra("key_album", albumName);
        intent.putExtra("key_new", !TextUtils.isEmpty(albumName));
        activity.startActivity(intent);
    }

    private void initRecycler() {
        albumName = getIntent().getStringExtra("key_album");
        isNewAlbum = getIntent().getBooleanExtra("key_new", false);
        // The column count comes from ToolSettings when the grid is built.
        layoutManager = new GridLayoutManager(this,
                ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The adapter is created only once. Its selection manager reports to this activity, which
        // is how onCountChanged is reached.
        if (adapter == null) {
            adapter = new GroupImageAdapter(this, null);
            adapter.bindLayout(slidingLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new GridItemDecoration(this, adapter, adapter));
        recyclerView.setExtraBottomSpace(DensityUtil.dp2px(this, 40f));
        // The load starts last, after the adapter exists, because onDataLoaded writes into that
        // adapter.
        startLoad();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_add_select_privacy;
    }

    @Override
    protected void initViews(View container, Bundle savedInstanceState) {
        super.initViews(container, savedInstanceState);
        if (toolbar != null) {
            View selectBar = getLayoutInflater().inflate(LayoutIds.layout_select_title, null);
            Toolbar.LayoutParams layoutParams =
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                            Toolbar.LayoutParams.WRAP_CONTENT);
            toolbar.addView(selectBar, layoutParams);
            selectAllView = selectBar.findViewById(ResourceIds.select_all);
            selectAllView.setOnClickListener(this);
            selectAllView.setVisibility(View.GONE);
            confirmView = selectBar.findViewById(ResourceIds.select_confirm);
            confirmView.setOnClickListener(this);
            confirmView.setVisibility(View.GONE);
            titleView = selectBar.findViewById(ResourceIds.select_title);
        }
        slidingLayout = findViewById(ResourceIds.sliding_layout);
        recyclerView = container.findViewById(ResourceIds.recycler_view);
        emptyView = rootView.findViewById(ResourceIds.empty_view);
        toolbar.setNavigationIcon(DrawableIds.ic_navigation);
        initRecycler();
    }

    @Override
    public View getContentView() {
        // displayMode holds the adapter index stored by onImageSelected. The method returns null
        // when that index is negative or when no holder is bound at that position, for example
        // when the item is scrolled off screen.
        int dis = getDisplayMode();
        if (dis >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder viewHolder =
                    recyclerView.findViewHolderForAdapterPosition(dis);
            if(viewHolder != null) {
                return viewHolder.itemView;
            }
        }
        return null;
    }

    @Override
    public void onCountChanged(int count) {
        selectAllView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        confirmView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        if (count == 0) {
            titleView.setText(getString(StringIds.add_to_album_title, albumName));
        } else {
            titleView.setText(getString(StringIds.selected_count, count));
        }
        // Select-all turns on only when every image is chosen. For example, 30 of 30 sets it, and
        // 29 of 30 clears it.
        allSelected = count == adapter.countImages();
        selectAllView.setSelected(allSelected);
    }

    @Override
    public void onModeChanged(boolean selectMode) {
        titleView.setText(getString(StringIds.add_to_album_title, albumName));
    }

    @Override
    public void onSelectionCleared() {
        adapter.refresh();
    }

    public void release() {
        adapter.exitSelectMode();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeColors colors = (ThemeColors) theme;
        if (selectAllView != null) {
            ImageViewCompat.setImageTintList(selectAllView, ColorUtil.createSelectedTint(
                    colors.getIconColor(), colors.getSelectedIconColor()));
        }
    }

    @Override
    protected Object loadInBackground(Object args) {
        // Queries images with the flag true, then groups them with AlbumHelper into the list that
        // onDataLoaded hands to the adapter.
        return AlbumHelper.groupImages(BucketRepository.getInstance().queryImages(true));
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        List albums = (List) result;
        recyclerView.setEmptyView(emptyView);
        adapter.setItems(albums);
        // Select mode is entered after the items are set, so the grid opens ready for choosing.
        adapter.enterSelectMode();
    }

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the privacy view covers the screen, back posts ClosePrivacyEvent instead of
        // leaving. Otherwise the preview layout gets the key before the activity closes.
        if (privacyView != null && privacyView.getVisibility() == View.VISIBLE) {
            MainThreadEventBus.getInstance().post(new ClosePrivacyEvent());
        } else if (previewLayout == null || !previewLayout.onBackKey()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.select_all) {
            // The flag is flipped, then applied to every item. onCountChanged later recomputes it
            // from the real count.
            allSelected = !allSelected;
            adapter.setAllSelected(allSelected);
        } else if (view.getId() == ResourceIds.select_confirm) {
            if (adapter.getSelectionManager().getSelectedItems().isEmpty()) {
                ToastUtils.showText(this, getString(
                        StringIds.select_none_tip));
            } else {
                // The move runs on an executor thread, and every view update is posted back
                // through runOnUiThread.
                AppExecutors.getExecutor().execute(() -> {
                    if (BucketRepository.getInstance().moveToAlbum(
                            adapter.getSelectionManager().getSelectedItems(), albumName)) {
                        if (isNewAlbum) {
                            BucketRepository.getInstance().saveNewAlbum(albumName);
                        }
                        runOnUiThread(() -> {
                            // More than one image picks the plural tip, and the count is passed as
                            // its format argument; for example, 3 images gives added_items_tip
                            // with 3.
                            ToastUtils.showText(this,
                                    getString(adapter.getSelectionManager().getSelectedItems().size() > 1
                                                    ? StringIds.added_items_tip
                                                    : StringIds.added_item_tip,
                                            adapter.getSelectionManager().getSelectedItems().size()));
                            // Only the bucket name is set; that is all used here to open the
                            // destination album.
                            GroupEntity albumEntity = new GroupEntity();
                            albumEntity.setBucketName(albumName);
                            AlbumPrivacyActivity.start(this, albumEntity);
                            MainThreadEventBus.getInstance().post(new AlbumChangeEvent());
                            finish();
                        });
                    } else {
                        runOnUiThread(() -> ToastUtils.showTextRes(this, StringIds.operation_failed));
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Select mode is left before the base class destroys the activity.
        release();
        super.onDestroy();
    }

    /**
     * An album tapped in the album adapters: its pictures listed here are chosen.
     */
    public void onAlbumClicked(GroupEntity album) {
        selectAlbum(album, true);
    }

    /**
     * A chosen album tapped again: its pictures are no longer chosen.
     */
    public void onGroupClicked(GroupEntity group) {
        selectAlbum(group, false);
    }

    /**
     * Back from an album's picture list: the grid shows the current choice again.
     */
    public void onImageListClosed() {
        adapter.refresh();
    }

    private void selectAlbum(GroupEntity album, boolean selected) {
        // Scans the adapter's data list and keeps only ImageEntity items whose bucket id matches
        // the album's, skipping every other item type. For example, 4 matching images among 50
        // items are the only ones updated.
        List<ImageEntity> images = new ArrayList<>();
        for (Object item : adapter.getDataList()) {
            if (item instanceof ImageEntity && ((ImageEntity) item).getBucketId() == album.getBucketId()) {
                images.add((ImageEntity) item);
            }
        }
        adapter.getSelectionManager().updateSelection(images, selected);
        adapter.refresh();
    }

    /**
     * Handlers for events on the main-thread bus: lock re-checks the lock, unlock hides the
     * privacy view, and cancel closes the picker.
     */
    @OnEvent
    public void onLockPrivate(LockPrivateEvent event) {
        lockIfNeeded();
    }

    @OnEvent
    public void onUnLockPrivate(UnlockPrivateEvent event) {
        hidePrivacyView();
    }

    @OnEvent
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onImageSelected(ImageEntity imageEntity) {
        // A negative index means the image is not in the grid, so no scroll happens.
        // getContentView later reads this same index.
        if (adapter != null && recyclerView != null) {
            displayMode = adapter.indexOfEntity(imageEntity);
            if (displayMode >= 0) {
                recyclerView.scrollToPosition(displayMode);
            }
        }
    }
}
