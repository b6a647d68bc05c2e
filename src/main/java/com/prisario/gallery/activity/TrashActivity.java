/*
 * Shows the trashed pictures in a four-column selectable grid. The user can put them back with
 * ImageOperations.copyToExternalStorage or remove them with ImageOperations.deleteImagesSilently,
 * either all at once or just the selected ones. The list comes from BucketRepository in
 * loadInBackground and is handed to the adapter in onDataLoaded. Every later change goes back
 * through reload(): an operation's success callback, one of the three subscribed bus events, or a
 * changed AppConfig.trashCount on resume. The adapter's ImageSelection reports to this class,
 * which switches the view flipper between its normal and select-mode faces and slides the bottom
 * bar in and out. Taps open PhotoPreviewTrashActivity, with the list passed through DataHolder.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AdHelper;
import app.album.ImageSelection;
import app.gallery.AppConfig;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.gallery.adapter.SelectableImageAdapter;
import app.model.AlbumDataChangeEvent;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.AndroidUtil;

import repository.BucketRepository;
import app.helper.ProgressHelper;
import util.ColorUtil;
import util.DataHolder;
import util.ToastUtils;

import skin.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import bus.Subscribe;

import ui.theme.Theme;

import menu.MenuItem;
import menu.MorePopup;
import menu.TaskManager;

public class TrashActivity extends BasePreviewActivity implements ImageSelection.SelectionListener, View.OnClickListener, TaskManager.TaskListener {
    private SelectableImageAdapter trashAdapter;
    private GalleryRecyclerView galleryRecyclerView;
    private ProgressHelper loadHelper;
    private ImageView selectAllButton, moreButton, deleteAllButton;
    private TextView selectedCountText, trashCountText;
    private SlidingSelectLayout slidingSelectLayout;
    private ViewFlipper viewFlipper;
    private View headerView;
    /**
     * AppConfig.trashCount as last seen by this screen; onResume compares against it to decide
     * whether the list must be reloaded.
     */
    private int lastTrashCount;

    /**
     * Shows AdHelper's feature interstitial first and launches this screen from its callback.
     */
    public static void start(final BaseActivity activity) {
        AdHelper.showFeatureInterstitial(activity, () -> AndroidUtil.start(activity, TrashActivity.class));
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (null != toolbar) {
            // The custom toolbar row is inflated without a parent and then added with match-parent
            // width and wrap-content height, so these Toolbar.LayoutParams are what size it.
            View moreToolbar = getLayoutInflater().inflate(ResourceIdsGroupA.toolbar_custom, null);
            Toolbar.LayoutParams toolbarParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            toolbar.addView(moreToolbar, toolbarParams);
            ((TextView) moreToolbar.findViewById(ResourceIds.toolbar_title)).setText(StringIds.trash);

            // When this button is tapped, onClick passes every trashed item to
            // copyToExternalStorage; onDataLoaded hides the button while the trash is empty.
            deleteAllButton = moreToolbar.findViewById(ResourceIds.toolbar_action);
            deleteAllButton.setVisibility(View.VISIBLE);
            deleteAllButton.setOnClickListener(this);

            moreButton = moreToolbar.findViewById(ResourceIds.toolbar_more);
            moreButton.setOnClickListener(this);
        }
        // Taking the snapshot here means the first onResume after creation does not reload again
        // unless the count has moved.
        lastTrashCount = AppConfig.trashCount;
        viewFlipper = rootView.findViewById(ResourceIds.view_flipper);
        rootView.findViewById(ResourceIds.select_close).setOnClickListener(this);
        selectAllButton = rootView.findViewById(ResourceIds.select_all);
        selectAllButton.setOnClickListener(this);
        selectedCountText = rootView.findViewById(ResourceIds.select_count);
        trashCountText = rootView.findViewById(ResourceIds.trash_count_tip);
        // The tip is filled with the raw count; onResume rewrites it and hides it when the count
        // is -1.
        trashCountText.setText(getString(StringIds.trash_tip, AppConfig.trashCount));
        slidingSelectLayout = findViewById(ResourceIds.sliding_select_layout);
        galleryRecyclerView = rootView.findViewById(ResourceIds.recycler_view);
        galleryRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        galleryRecyclerView.setVisibility(View.GONE);
        headerView = rootView.findViewById(ResourceIds.header_view);
        PrivacyState.attachGroup(headerView, new GroupEntity(13, getString(StringIds.trash)));

        // This local shadows the inherited hideLayout field, which is read through
        // this.hideLayout; the same local is reused for both bottom-bar buttons.
        View hideLayout = this.hideLayout.findViewById(ResourceIds.bottom_delete);
        hideLayout.setOnClickListener(this);
        hideLayout = this.hideLayout.findViewById(ResourceIds.bottom_action);
        hideLayout.setOnClickListener(this);
        setupRecyclerView();
    }

    /**
     * The adapter is built only once, so a second call only replaces the layout manager and
     * reloads. Its selection reports back to this class through onCountChanged, onModeChanged and
     * onSelectionCleared.
     */
    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        galleryRecyclerView.setLayoutManager(layoutManager);
        if (null == trashAdapter) {
            trashAdapter = new SelectableImageAdapter(this);
            trashAdapter.attachLayout(slidingSelectLayout, galleryRecyclerView);
            galleryRecyclerView.setAdapter(trashAdapter);
            trashAdapter.getSelection().setListener(this);
        }
        reload();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupA.activity_trash;
    }

    @Override
    public View getContentView() {
        // displayMode holds the adapter position recorded by onImageSelected; a negative value, or
        // a position whose view holder is not currently laid out, yields null.
        if (displayMode >= 0) {
            final RecyclerView.ViewHolder viewHolder = galleryRecyclerView.findViewHolderForAdapterPosition(displayMode);
            return viewHolder != null ? viewHolder.itemView : null;
        }
        return null;
    }

    @Override
    public List getMenuItems() {
        // The string ids double as the item ids that onMenuItemClick matches with getId().
        List<MenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(MenuItem.create(StringIds.select));
        menuItemList.add(MenuItem.create(StringIds.restore_all));
        menuItemList.add(MenuItem.create(StringIds.empty_trash));
        return menuItemList;
    }


    @Override
    public void onCountChanged(int count) {
        selectedCountText.setText(getString(StringIds.selected_count, count));
        // Select-all shows as selected only when every item is checked, e.g. 5 of 5; 0 of 0 stays
        // unselected, so an empty grid never shows it as active.
        selectAllButton.setSelected(count != 0 && count == trashAdapter.getItemCount());
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View clickView) {
        if (menuItem.getId() == StringIds.select) {
            if (trashAdapter.getItems().isEmpty()) {
                ToastUtils.showToast(this, StringIds.no_items);
            } else {
                trashAdapter.enterSelectMode();
            }
        } else if (menuItem.getId() == StringIds.restore_all) {
            // The list is copied before the emptiness check, and because the callback is null, no
            // reload is started from here.
            ArrayList<ImageEntity> imageEntities = new ArrayList<>(
                    trashAdapter.getItems());
            if (trashAdapter.getItems().isEmpty()) {
                ToastUtils.showToast(this, StringIds.no_selection);
                return;
            }
            ImageOperations.copyToExternalStorage(this, imageEntities, null);
        } else if (menuItem.getId() == StringIds.empty_trash) {
            // Unlike the path above, this passes the adapter's own list without a copy.
            List<ImageEntity> imageEntities = trashAdapter.getItems();
            if (imageEntities.isEmpty()) {
                return;
            }
            ImageOperations.deleteImagesSilently(this, imageEntities, success -> {
                if (success) {
                    reload();
                    // On success the grid reloads and an IndexedEntity is posted on the
                    // main-thread bus; this class also has an IndexedEntity handler that calls
                    // reload().
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(0));
                }
            });
        } else if (menuItem.getId() == StringIds.settings) {
            SettingActivity.start(this);
        }
    }

    @Override
    protected Object loadInBackground(Object data) {
        // Fetches the trashed images and passes that same list to cleanOldImages, with no
        // callback, before returning it as the load result.
        List<ImageEntity> imageEntities = BucketRepository.getInstance().getTrashList();
        ImageOperations.cleanOldImages(this, imageEntities, null);
        return imageEntities;
    }

    @Override
    public void onModeChanged(boolean selectMode) {
        if (selectMode) {
            // Child 1 is the select-mode face of the flipper and child 0 the normal one.
            viewFlipper.setDisplayedChild(1);
            // clearAnimation cancels any show or hide still running, so quick mode toggles do not
            // stack animations on the bottom bar.
            hideLayout.clearAnimation();
            hideLayout.setVisibility(View.VISIBLE);
            hideLayout.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAnimation);
        }
        // Both branches end here, so the count text and select-all start from zero whichever way
        // the mode changed.
        selectedCountText.setText(getString(StringIds.selected_count, 0));
        selectAllButton.setSelected(false);
    }


    @Override
    protected void onDataLoaded(Object data, Object result) {
        // Unchecked cast of the load result; a null list is passed to the adapter as is and counts
        // as empty for the button visibility below.
        List<ImageEntity> imageEntities = (List<ImageEntity>) result;
        trashAdapter.setItemList(imageEntities);
        boolean isEmpty = imageEntities == null || imageEntities.isEmpty();
        deleteAllButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        moreButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        galleryRecyclerView.setHeaderView(headerView);

        // Leaves select mode when the reloaded list is empty, e.g. after the last selected
        // pictures were deleted.
        if (isEmpty && trashAdapter.getSelection().isSelectionMode()) {
            trashAdapter.exitSelectMode();
        }
        // The ProgressHelper is created lazily on the first load and shown again after each load.
        if (loadHelper == null) {
            loadHelper = new ProgressHelper(this);
        }
        loadHelper.show();
    }

    @Override
    public void onSelectionCleared() {
        // Rebinds the grid's check marks once the selection has been cleared.
        trashAdapter.refreshChecks();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The cast expects the Theme handed to this screen to be a ThemeColors; selectAllButton
        // can still be null if this runs before initViews.
        ThemeColors themeColors = (ThemeColors) theme;
        if (null != selectAllButton) {
            // The select-all tint is a ColorStateList built by ColorUtil from the theme's primary
            // and accent colors.
            ImageViewCompat.setImageTintList(selectAllButton, ColorUtil.createColorStateList(themeColors.getPrimaryColor(), themeColors.getAccentColor()));
        }
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    /** A tapped trashed picture opens in the trash's own preview, which offers restore and delete. */
    @Override
    public void openPreview(List entities, int index, GroupEntity album) {
        // The album argument is not passed on, and the preview opens with no selection.
        openPreviewAt(entities, index, null);
    }

    /** With a selection (select mode) that preview shows the select toggle instead. */
    @Override
    public void openPreviewAt(List entities, int index, ImageSelection selection) {
        // The list is copied and handed over through DataHolder together with the selection, which
        // is null outside select mode. The intent carries only the tapped ImageEntity taken from
        // entities at index, so index must be in range.
        DataHolder.put("trash_preview_data", new ArrayList<ImageEntity>(entities));
        DataHolder.put("trash_picture_selector", selection);
        startActivity(new Intent(this, PhotoPreviewTrashActivity.class).putExtra("trash_preview_position", (ImageEntity) entities.get(index)));
    }

    /** The @Subscribe handlers below reload the list after each file operation. */
    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is consumed first by an open preview, then by select mode; only when neither
        // applies does the screen close through AndroidUtil.end.
        if (previewLayout != null) {
            if (previewLayout.onBackKey()) {
                return;
            }
        }
        if (trashAdapter.getSelection().isSelectionMode()) {
            trashAdapter.exitSelectMode();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while the privacy lock is on.
        if (PrivacyState.isPrivacyLocked()) {
            return;
        }
        if (v.getId() == ResourceIds.toolbar_action) {
            if (trashAdapter.getItems().isEmpty()) {
                ToastUtils.showToast(this, StringIds.no_items);
                return;
            }
            // The adapter's live list goes to copyToExternalStorage, and the grid reloads only if
            // the callback reports success.
            ImageOperations.copyToExternalStorage(this, trashAdapter.getItems(), success -> {
                if (success) {
                    reload();
                }
            });

        } else if (v.getId() == ResourceIds.toolbar_more) {
            // The popup opens only when there are items to act on; otherwise a toast explains why
            // nothing happened.
            if (trashAdapter.getItems().isEmpty()) {
                ToastUtils.showToast(this, StringIds.no_items);
                return;
            }
            new MorePopup(this, this).show(v);
        } else if (v.getId() == ResourceIds.select_close) {
            if (trashAdapter.getSelection().isSelectionMode()) {
                trashAdapter.exitSelectMode();
            }
        } else if (v.getId() == ResourceIds.select_all) {
            // The button's selected state, kept in step with the count by onCountChanged, decides
            // the direction: selected means uncheck all, otherwise check all.
            trashAdapter.setAllChecked(!v.isSelected());
        } else if (v.getId() == ResourceIds.bottom_delete) {
            // The selection is copied first, so the list handed to the delete does not follow
            // later changes to the selection, such as exitSelectMode in the callback.
            List<ImageEntity> imageEntities = new ArrayList<>(trashAdapter.getSelection().getSelectedItems());
            if (imageEntities.isEmpty()) {
                ToastUtils.showToast(this, StringIds.no_selection);
                return;
            }
            ImageOperations.deleteImagesSilently(this, imageEntities, success -> {
                if (success) {
                    // Success leaves select mode, reloads and posts IndexedEntity, the same
                    // sequence as emptying the trash, plus the mode exit.
                    trashAdapter.exitSelectMode();
                    reload();
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(0));
                }
            });
        } else if (v.getId() == ResourceIds.bottom_action) {
            List<ImageEntity> imageEntities = new ArrayList<>(
                    trashAdapter.getSelection().getSelectedItems());
            if (imageEntities.isEmpty()) {
                ToastUtils.showToast(this, StringIds.no_selection);
                return;
            }
            // Copying out a selection leaves select mode and reloads on success but, unlike
            // delete, posts no bus event.
            ImageOperations.copyToExternalStorage(this, imageEntities, success -> {
                if (success) {
                    trashAdapter.exitSelectMode();
                    reload();
                }
            });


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


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the adapter exists and the count has moved, e.g. 3 stored and 5 now
        // reloads and stores 5; equal counts skip the reload.
        if (trashAdapter != null && lastTrashCount != AppConfig.trashCount) {
            lastTrashCount = AppConfig.trashCount;
            reload();
        }
        trashCountText.setText(getString(StringIds.trash_tip, AppConfig.trashCount));
        // A count of -1 hides the tip; any other value shows it with the text just set.
        trashCountText.setVisibility(AppConfig.trashCount == -1 ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onImageSelected(ImageEntity entity) {
        // Records the entity's adapter position for getContentView; a negative index skips the
        // scroll.
        displayMode = trashAdapter.indexOf(entity);
        if (displayMode >= 0) {
            galleryRecyclerView.scrollToPosition(displayMode);
        }
    }
}
