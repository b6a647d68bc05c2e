/*
 * Shows a swipeable preview of the image passed in as the launching intent's data URI.
 * loadIntentData stores the URI and calls loadData. loadInBackground then resolves the URI to a
 * media entry, records it in DataManager if it is absent, and returns the images of that entry's
 * bucket, with currentIndex set to the opened one. onDataLoaded copies that result into imageList,
 * builds the ViewPager2 adapter and jumps to that page. Afterwards imageList and currentIndex are
 * shared by the page callback, bus events, clicks and menu choices, and the info and tool panels
 * toggle together with the system bars according to orientation and AppConfig.fullScreen.
 */
package com.prisario.gallery.activity;

import app.gallery.db.DataManager;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import event.ImageChangeEvent;
import event.ImageRotateEvent;
import app.model.IndexedEntity;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.prisario.gallery.view.subscaleview.ScaleImageView;
import com.lb.library.AndroidUtil;

import display.ImmersiveUtil;

import util.FileUtils;
import util.ToastUtils;
import util.WindowUtils;
import util.StatusBarUtil;

import app.resources.StringIds;
import app.resources.ResourceIds;
import resources.LayoutIds;

import preview.PreviewController;

import listener.ImageRotateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.gallery.adapter.PreviewPagerAdapter;

import app.gallery.AppConfig;
import app.album.AlbumHelper;

import menu.TaskManager;
import menu.MenuItem;
import popup.MenuItems;
import popup.PreviewPopupMenu;
import popup.SecondaryPopupMenu;

import app.gallery.ImageOperations;
import app.gallery.AppSettings;
import app.gallery.TextFormatter;
import app.gallery.PrivacyState;
import app.gallery.EntityTextHelper;
import gallery.GalleryConfig;
import helper.BrightnessUtils;

public class PhotoPreviewIntentActivity extends BaseGalleryActivity implements TaskManager.TaskListener {
    /**
     * Static, so the 200 ms debounce of the rotate button holds across every instance of this
     * activity.
     */
    private static long lastClickTime;
    private TextView addressView;
    private TextView dateView;

    /**
     * Raw list of ImageEntity; the pager adapter is built on this same list, so any removal here
     * has to be followed by an adapter notification.
     */
    private final ArrayList imageList = new ArrayList<>();

    private ViewGroup infoPanel;
    /**
     * Together with rightInset, holds the last applied horizontal system insets, so the info
     * panel's padding is reset only when they change.
     */
    private int leftInset;
    private boolean landscape = false;
    /**
     * Created lazily by getCurrentEntity; the rotate listener reaches it only after
     * getCurrentEntity returns non-null, which guarantees it exists by then.
     */
    private PreviewController controller;

    private View bottomBar;
    private TextView nameView;
    private ImageView rotateButton;
    /**
     * Written by the loader thread, the page-change callback and getSelectedEntityChecked; it is
     * the page whose entry most handlers act on.
     */
    private int currentIndex = 0;
    private int rightInset = 0;
    private Uri dataUri;
    private PreviewPagerAdapter adapter;
    private TextView timeView;
    private ViewGroup toolPanel;
    private View emptyNameView;
    private ViewPager2 viewPager;

    private void updateInfo() {
        // Guards getSelectedEntityChecked, which needs at least one entry.
        if (imageList.isEmpty()) {
            return;
        }
        ImageEntity imageEntity = getSelectedEntityChecked();
        // Rotate shows only for images.
        int rotateVisibility = View.GONE;
        nameView.setText(FileUtils.getFileName(imageEntity.getPath()));
        // A dateTaken of 0 counts as unknown, so both fields are cleared rather than showing the
        // epoch.
        if (imageEntity.getDateTaken() != 0L) {
            dateView.setText(TextFormatter.formatDate(imageEntity.getDateTaken()));
            timeView.setText(TextFormatter.formatTime(imageEntity.getDateTaken()));
        } else {
            dateView.setText("");
            timeView.setText("");
        }
        // The address is shown unless it is null or the UNKNOWN_ADDRESS marker, which both blank
        // the field.
        if (imageEntity.getAddress() != null && !imageEntity.getAddress().equals(ImageEntity.UNKNOWN_ADDRESS)) {
            addressView.setText(imageEntity.getAddress());
        } else {
            addressView.setText("");
        }
        if (imageEntity.isImage()) {
            rotateVisibility = View.VISIBLE;
        }
        rotateButton.setVisibility(rotateVisibility);
    }


    /**
     * Exactly one of the name view and its empty placeholder is visible, as chosen by the
     * show-name setting.
     */
    private void updateNameVisibility() {
        if (AppSettings.getInstance().isShowName()) {
            nameView.setVisibility(View.VISIBLE);
            emptyNameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.GONE);
            emptyNameView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasImages() {
        // Only the first entry's bucket id is checked; a bucket id of 0 makes this false, which
        // blocks share, edit and delete and hides the more button after loading.
        return imageList != null && imageList.size() != 0 && ((ImageEntity) imageList.get(0)).getBucketId() != 0;
    }

    private void updateBottomBar() {
        if (bottomBar != null) {
            if (landscape) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear search by path, where Objects.equals also matches two null paths. A missing entity
     * yields 0 rather than -1, so the pager then opens at the first page.
     */
    private int indexOfEntity(ImageEntity imageEntity, List list) {
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(((ImageEntity) list.get(i)).getPath(), imageEntity.getPath())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Unlike getSelectedEntityChecked, trusts the cached currentIndex without asking the pager and
     * returns null when it is out of range, e.g. index 4 after the list shrank to 3.
     */
    private ImageEntity getCurrentEntity() {
        if (controller == null) {
            controller = new PreviewController(this);
        }
        if (this.currentIndex < 0 || this.currentIndex >= this.imageList.size()) {
            return null;
        }
        return (ImageEntity) this.imageList.get(this.currentIndex);
    }

    private void loadIntentData() {
        dataUri = getIntent().getData();
        // Without a URI the activity ends before loadData runs, so the loader never reads a null
        // dataUri.
        if (dataUri == null) {
            ToastUtils.show(this, StringIds.openFailed);
            AndroidUtil.end(this);
        } else {
            loadData();
        }
    }

    private void onMenuAction(View view) {
        // Entries whose first bucket id is 0 support none of these actions.
        if (!hasImages()) {
            ToastUtils.show(this, StringIds.operationNotSupported);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.share) {
            ImageOperations.shareImage(this, getSelectedEntityChecked());
        } else if (id == ResourceIds.edit) {
            ImageOperations.editImage(this, getSelectedEntityChecked());
        } else if (id == ResourceIds.delete) {
            // deleteImages takes a list, so the single current entity is wrapped in a one-element
            // list.
            List list = new ArrayList<>(1);
            list.add(getSelectedEntityChecked());
            ImageOperations.deleteImages(this, list, null);
        }
    }

    /**
     * Syncs currentIndex with the pager and clamps it into 0..size-1; e.g. pager page 5 with 3
     * entries gives 2. Callers need a non-empty list: with none, the clamp yields -1 and the
     * get(0) fallback throws IndexOutOfBoundsException.
     */
    private ImageEntity getSelectedEntityChecked() {
        this.currentIndex = viewPager.getCurrentItem();
        if (this.currentIndex < 0) {
            this.currentIndex = 0;
        } else if (this.currentIndex >= this.imageList.size()) {
            this.currentIndex = this.imageList.size() - 1;
        }
        if (this.currentIndex < 0 || this.currentIndex >= this.imageList.size()) {
            return (ImageEntity) this.imageList.get(0);
        }
        return (ImageEntity) this.imageList.get(this.currentIndex);
    }

    /**
     * ViewPager2 keeps its pages in a RecyclerView at child 0. Without it, the file is rotated by
     * 90 degrees. Otherwise only the current page's ScaleImageView is rotated in view, and nothing
     * happens when that holder is not bound or its image view is hidden.
     */
    private void rotateCurrent(ImageEntity entity) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (recyclerView == null) {
            ImageOperations.rotateImage(this, entity, 90);
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(this.currentIndex);
        if (holder != null && (holder instanceof PreviewPagerAdapter.PreviewViewHolder)) {
            ScaleImageView scaleImageView = ((PreviewPagerAdapter.PreviewViewHolder) holder).scaleImageView;
            if (scaleImageView != null && scaleImageView.getVisibility() == View.VISIBLE) {
                scaleImageView.rotate();
            }
        }
    }

    private void rotateEntity(ImageEntity entity, int angle) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        // Entities that need file rotation or are unsupported skip the in-view path and are
        // rotated on disk by the requested angle.
        if (recyclerView == null || EntityTextHelper.needsFileRotation(entity) || EntityTextHelper.isUnsupported(entity)) {
            ImageOperations.rotateImage(this, entity, angle);
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentIndex);
        if (holder != null && (holder instanceof PreviewPagerAdapter.PreviewViewHolder)) {
            ScaleImageView scaleImageView = ((PreviewPagerAdapter.PreviewViewHolder) holder).scaleImageView;
            if (scaleImageView != null && scaleImageView.getVisibility() == View.VISIBLE) {
                scaleImageView.rotate();
            }
        }
    }

    /**
     * Shows both panels only when they are hidden and images exist; in every other case it hides
     * them, so with no images each call hides. Shown in full screen: navigation bar hidden in
     * landscape and shown in portrait; otherwise landscape hides navigation and shows status, and
     * portrait shows both. Hidden: full screen hides navigation, landscape hides both, portrait
     * hides the status bar.
     */
    public void toggleBars() {
        if (infoPanel.getVisibility() != View.VISIBLE && hasImages()) {
            infoPanel.setVisibility(View.VISIBLE);
            toolPanel.setVisibility(View.VISIBLE);
            if (AppConfig.fullScreen) {
                if (landscape) {
                    hideNavigationBar();
                } else {
                    showNavigationBar();
                }
            } else if (landscape) {
                hideNavigationBar();
                showStatusBar();
            } else {
                showSystemBars();
            }
        } else {
            infoPanel.setVisibility(View.GONE);
            toolPanel.setVisibility(View.GONE);
            if (AppConfig.fullScreen) {
                hideNavigationBar();
            } else if (landscape) {
                hideSystemBars();
            } else {
                hideStatusBar();
            }
        }
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        StatusBarUtil.init(this);
        WindowUtils.setupWindow(this, false, 0, true, false, 0);
        ImmersiveUtil.setImmersive(this, true);
        // The max-brightness setting forces the window brightness to its top value of 1.0f.
        if (AppSettings.getInstance().isMaxBrightness()) {
            BrightnessUtils.setBrightness(this, 1.0f);
        }
        bottomBar = findViewById(ResourceIds.bottomBar);
        WindowUtils.fitStatusBar(bottomBar);
        viewPager = view.findViewById(ResourceIds.viewPager);
        PrivacyState.attach(viewPager);
        SlideUpLayout slideUpLayout = findViewById(ResourceIds.slideUpLayout);
        // Dragging the layout away finishes the activity, and sliding it up opens the detail
        // screen for the current entry.
        slideUpLayout.setOnSlideListener(new SlideUpLayout.OnSlideListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragCancel() {
            }

            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onSlideUp() {
                DetailPreviewActivity.start(PhotoPreviewIntentActivity.this, getSelectedEntityChecked());
            }
        });
        infoPanel = view.findViewById(ResourceIds.infoPanel);
        emptyNameView = findViewById(ResourceIds.emptyName);
        nameView = findViewById(ResourceIds.name);
        dateView = infoPanel.findViewById(ResourceIds.date);
        dateView.setVisibility(AppSettings.getInstance().isShowDate() ? View.VISIBLE : View.GONE);
        timeView = infoPanel.findViewById(ResourceIds.time);
        timeView.setVisibility(AppSettings.getInstance().isShowDate() ? View.VISIBLE : View.GONE);
        addressView = findViewById(ResourceIds.address);
        addressView.setVisibility(AppSettings.getInstance().isShowAddress() ? View.VISIBLE : View.GONE);
        toolPanel = view.findViewById(ResourceIds.toolPanel);
        // Favorite, lock and add-to are not offered in this preview.
        view.findViewById(ResourceIds.favorite).setVisibility(View.GONE);
        view.findViewById(ResourceIds.lock).setVisibility(View.GONE);
        view.findViewById(ResourceIds.addTo).setVisibility(View.GONE);
        rotateButton = findViewById(ResourceIds.rotate);
        // Ignores clicks that follow the previous one within 200 ms
        rotateButton.setOnClickListener(v -> {
            long currentTimeMillis = System.currentTimeMillis();
            if (Math.abs(currentTimeMillis - lastClickTime) >= 200) {
                lastClickTime = currentTimeMillis;
                // Entries that need file rotation are rotated 90 degrees on disk; others turn only
                // in view through rotateCurrent.
                if (EntityTextHelper.needsFileRotation(getSelectedEntityChecked())) {
                    ImageOperations.rotateImage(this, getSelectedEntityChecked(), 90);
                } else {
                    rotateCurrent(getSelectedEntityChecked());
                }
            }
        });
        // These buttons all route through onStartClick, which drops clicks while PrivacyState is
        // locked; the rotate button above has its own listener and bypasses that check.
        view.findViewById(ResourceIds.detail).setOnClickListener(this::onStartClick);
        view.findViewById(ResourceIds.back).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.share).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.delete).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.edit).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.more).setOnClickListener(this::onStartClick);
        // Orientation is read before updateBottomBar and loadIntentData, so the first bar layout
        // and the later toggleBars see the right value.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateBottomBar();
        updateNameVisibility();
        if (AppConfig.fullScreen) {
            hideSystemBars();
        }
        loadIntentData();
        // Applies left and right insets as padding on the info panel only when they change, and
        // the bottom inset to the bottom panel only outside full screen; the insets are returned
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsetsCompat) -> {
            if (infoPanel != null && (windowInsetsCompat.getSystemWindowInsetLeft() != leftInset || windowInsetsCompat.getSystemWindowInsetRight() != rightInset)) {
                leftInset = windowInsetsCompat.getSystemWindowInsetLeft();
                rightInset = windowInsetsCompat.getSystemWindowInsetRight();
                infoPanel.setPadding(leftInset, 0, rightInset, 0);
            }
            int bottomInset = windowInsetsCompat.getSystemWindowInsetBottom();
            if (!AppConfig.fullScreen) {
                findViewById(ResourceIds.bottomPanel).setPadding(0, 0, 0, bottomInset);
            }
            return windowInsetsCompat;
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityPhotoPreviewIntent;
    }

    @Override
    public List getImageList() {
        // Returns MenuItems.getPreviewItems() rather than any entry of imageList.
        return MenuItems.getPreviewItems();
    }

    @Override
    public List getMenuItems() {
        ImageEntity entity = getSelectedEntityChecked();
        List menuItems = new ArrayList();
        // Set-as and print appear only for supported still images that are not GIFs; open-with is
        // always offered, so a GIF gets just that one item.
        if (entity.isImage() && !EntityTextHelper.isGif(entity.getPath()) && !EntityTextHelper.isUnsupported(entity)) {
            menuItems.add(MenuItem.create(StringIds.setAs));
            menuItems.add(MenuItem.create(StringIds.print));
        }
        menuItems.add(MenuItem.create(StringIds.openWith));
        return menuItems;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View view) {
        if (menuItem.getTitleId() == StringIds.rotate) {
            // Rotate opens a secondary popup with this activity as listener; its choices come back
            // here, mapping left to 270, right to 90 and 180 to 180 degrees.
            new SecondaryPopupMenu(this, 1, this).show(view);
        } else if (menuItem.getTitleId() == StringIds.rotateLeft) {
            rotateEntity(getSelectedEntityChecked(), 270);
        } else if (menuItem.getTitleId() == StringIds.rotateRight) {
            rotateEntity(getSelectedEntityChecked(), 90);
        } else if (menuItem.getTitleId() == StringIds.rotate180) {
            rotateEntity(getSelectedEntityChecked(), 180);
        } else if (menuItem.getTitleId() == StringIds.setAs) {
            ImageOperations.setAsWallpaper(this, getSelectedEntityChecked());
        } else if (menuItem.getTitleId() == StringIds.print) {
            ImageOperations.printImage(this, getSelectedEntityChecked());
        } else if (menuItem.getTitleId() == StringIds.openWith) {
            ImageOperations.openWith(this, getSelectedEntityChecked());
        } else if (menuItem.getTitleId() == StringIds.details) {
            DetailPreviewActivity.start(this, getSelectedEntityChecked());
        }
    }

    @Override
    protected Object loadInBackground(Object arg) {
        List images = new ArrayList();
        ImageEntity imageEntity = AlbumHelper.queryImage(this, this.dataUri);
        // When the URI maps to no media row, the preview shows just this one entry, with the URI
        // string as its path and the image media type.
        if (imageEntity == null) {
            imageEntity = new ImageEntity();
            imageEntity.setPath(this.dataUri.toString());
            imageEntity.setMediaType(ImageEntity.MEDIA_TYPE_IMAGE);
            images.add(imageEntity);
            return images;
        }
        // Ensures the opened entity has a DataManager record before its bucket is queried.
        if (DataManager.getInstance().findImageByPath(imageEntity.getPath()) == null) {
            DataManager.getInstance().insertImage(imageEntity);
        }
        // The group carries only the bucket id; the default sort of getGroupImages fixes the page
        // order and therefore currentIndex.
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setBucketId(imageEntity.getBucketId());
        List groupImages = DataManager.getInstance().getGroupImages(groupEntity, GalleryConfig.defaultSort);
        images.addAll(groupImages);
        // Runs on the loader thread. onDataLoaded reads this value to choose the first page, so
        // it must be set before the list is returned.
        currentIndex = indexOfEntity(imageEntity, groupImages);
        return images;
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        List images = (List) result;
        // Cleared first, so a repeated load replaces entries instead of appending duplicates.
        imageList.clear();
        imageList.addAll(images);
        // Rotation gestures reach the controller only through getCurrentEntity, which creates the
        // controller on first use and returns null for a stale index so the controller is not
        // called then.
        this.adapter = new PreviewPagerAdapter(this, imageList, new ImageRotateListener() {
            @Override
            public void onRelease() {
                if (getCurrentEntity() != null) {
                    controller.reset();
                }
            }

            @Override
            public void onRequest(int rotation) {
                ImageEntity currentEntity = getCurrentEntity();
                if (currentEntity != null) {
                    controller.update(currentEntity, rotation);
                }
            }
        });
        viewPager.setAdapter(this.adapter);
        // Jumps without a scroll animation to the page chosen by loadInBackground; updateInfo is
        // called explicitly below rather than relying on the callback for this first page.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                PhotoPreviewIntentActivity.this.currentIndex = position;
                updateInfo();
            }
        });
        // Panels start hidden, so this first call shows them when images exist and hides the bars
        // otherwise.
        toggleBars();
        updateInfo();
        if (!hasImages()) {
            findViewById(ResourceIds.more).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isFullscreenEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Bars are re-applied only while the panels are shown, using the same rules as the show
        // branch of toggleBars; the bottom bar follows the new orientation either way.
        if (infoPanel.getVisibility() == View.VISIBLE) {
            if (AppConfig.fullScreen) {
                if (landscape) {
                    hideNavigationBar();
                } else {
                    showNavigationBar();
                }
            } else if (landscape) {
                hideNavigationBar();
                showStatusBar();
            } else {
                showSystemBars();
            }
        }
        updateBottomBar();
    }

    @bus.Subscribe
    public void onDataChange(ImageChangeEvent event) {
        // The adapter is null until onDataLoaded, so events arriving earlier are ignored.
        if (this.adapter != null) {
            this.adapter.notifyItemChanged(this.currentIndex);
        }
    }

    @bus.Subscribe
    public void onDataChange(IndexedEntity indexedEntity) {
        int index = indexedEntity.index;
        // Index 3 only rebinds the current page.
        if (index == 3) {
            adapter.notifyItemChanged(this.currentIndex);
        }
        // For indexes 4, 6, 7, 8 and 10 the pager's current entry is removed and the activity ends
        // when none remain. currentIndex is kept, so the next entry slides into place; e.g.
        // removing page 2 of 5 leaves page 2 showing the former page 3.
        if (index == 8 || index == 10 || index == 7 || index == 6 || index == 4) {
            this.imageList.remove(viewPager.getCurrentItem());
            if (this.imageList.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            if (this.currentIndex > 0) {
                viewPager.setCurrentItem(this.currentIndex, false);
            }
            this.adapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @bus.Subscribe
    public void onRotateImage(ImageRotateEvent event) {
        getSelectedEntityChecked();
        throw null;
    }

    public void onStartClick(View view) {
        // While PrivacyState is locked, every click routed here is ignored.
        if (!PrivacyState.isLocked()) {
            if (view.getId() == ResourceIds.back) {
                onBackPressed();
            } else if (view.getId() == ResourceIds.rotate) {
                rotateEntity(getSelectedEntityChecked(), 90);
            } else if (view.getId() == ResourceIds.detail) {
                DetailPreviewActivity.start(this, getSelectedEntityChecked());
            } else if (view.getId() == ResourceIds.more) {
                // The more popup opens only while the panels are visible.
                if (this.infoPanel.getVisibility() == View.VISIBLE) {
                    new PreviewPopupMenu(this, this).show(view);
                }
            } else {
                // Share, delete and edit fall through to onMenuAction.
                onMenuAction(view);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus in full screen with panels shown hides the system bars again, e.g. after
        // a popup or dialog closes.
        if (hasFocus && AppConfig.fullScreen && infoPanel.getVisibility() == View.VISIBLE) {
            hideSystemBars();
        }
    }
}
