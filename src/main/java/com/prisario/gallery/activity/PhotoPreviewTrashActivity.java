/*
 * Shows a swipeable preview of trashed images, letting the user restore or delete the current one,
 * or toggle its selection when a selection object is supplied. The image list and the optional
 * ImageSelection arrive through DataHolder, and the starting image arrives as an intent extra.
 * initViews binds the views, hides the actions trash items don't support and records the
 * orientation, then calls initPreviewData to install the pager adapter and page-change callback.
 * updateInfo refreshes the file name, date, time, address and select state from the current page.
 * Bus events with index 8 or 10 remove the current image, and the screen closes when none remain.
 */
package com.prisario.gallery.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import display.ImmersiveUtil;

import util.DataHolder;
import util.FileUtils;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ToastUtils;
import util.WindowUtils;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.model.IndexedEntity;

import java.util.ArrayList;

import app.gallery.adapter.PreviewPagerAdapter;

import callback.OperationCallback;

import app.gallery.AppConfig;
import app.album.ImageSelection;

import app.gallery.AppSettings;
import helper.BrightnessUtils;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.gallery.TextFormatter;

import slide.SlideController;

public class PhotoPreviewTrashActivity extends BaseGalleryActivity {
    private boolean isLandscape;
    private PreviewPagerAdapter adapter;
    private ViewPager2 viewPager;
    private ViewGroup bottomLayout;
    private ViewGroup menuLayout;
    private View topBar;
    private View operationLayout;
    private View operationProgress;
    private View titlePlaceholder;
    private TextView fileNameText;
    private TextView dateText;
    private TextView timeText;
    private TextView addressText;
    private ImageView selectView;
    private View bottomSpace;
    private SlideController slideController;
    /**
     * Index into images of the page shown. It stays 0 when no start entity is passed, and becomes
     * -1 when indexOf finds no match, which updateInfo treats as nothing to show.
     */
    private int position;
    /**
     * Non-null switches the screen into selection mode: the select toggle replaces the
     * delete/restore menu.
     */
    private ImageSelection pictureSelector;

    /**
     * The last side insets applied to bottomLayout, so its padding is reset only when they change.
     */
    private int insetLeft = 0;
    private int insetRight = 0;

    /**
     * This list is replaced by the one from DataHolder and handed to the adapter; onDataChange
     * removes from it and then notifies the adapter.
     */
    private ArrayList<ImageEntity> images = new ArrayList<>();

    private void updateInfo() {
        // A -1 position comes from an indexOf miss in initPreviewData, so the labels are left
        // unchanged.
        if (this.images.isEmpty() || this.position <= -1) {
            return;
        }
        ImageEntity currentEntity = getCurrentEntity();
        this.fileNameText.setText(FileUtils.getFileName(currentEntity.getPath()));
        // A dateTaken of 0 is treated as unknown, so both date and time are cleared rather than
        // formatting that value.
        if (currentEntity.getDateTaken() != 0) {
            this.dateText.setText(TextFormatter.formatDate(currentEntity.getDateTaken()));
            this.timeText.setText(TextFormatter.formatTime(currentEntity.getDateTaken()));
        } else {
            this.dateText.setText("");
            this.timeText.setText("");
        }
        // A null address or the UNKNOWN_ADDRESS marker both blank the label.
        if (currentEntity.getAddress() != null && !currentEntity.getAddress().equals(ImageEntity.UNKNOWN_ADDRESS)) {
            this.addressText.setText(currentEntity.getAddress());
        } else {
            this.addressText.setText("");
        }
        // The select icon mirrors the selector's state for this image, so paging keeps the toggle
        // accurate.
        ImageSelection pictureSelector = this.pictureSelector;
        if (pictureSelector != null) {
            boolean selected = pictureSelector.isSelected(currentEntity);
            this.selectView.setSelected(selected);
        }
    }

    /**
     * Exactly one of the file name and the placeholder is visible, chosen by the display-file-name
     * setting.
     */
    private void updateFileNameVisibility() {
        if (AppSettings.getInstance().isDisplayFileName()) {
            this.fileNameText.setVisibility(View.VISIBLE);
            this.titlePlaceholder.setVisibility(View.GONE);
        } else {
            this.fileNameText.setVisibility(View.GONE);
            this.titlePlaceholder.setVisibility(View.VISIBLE);
        }
    }

    private void updateTopBarVisibility() {
        if (this.topBar != null) {
            if (this.isLandscape) {
                this.topBar.setVisibility(View.GONE);
            } else {
                this.topBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initPreviewData() {
        // Ends the activity at once when no list was handed over or it is empty, before anything
        // reads it.
        this.images = (ArrayList<ImageEntity>) DataHolder.get("trash_preview_data", false);
        if (this.images == null || this.images.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        this.pictureSelector = (ImageSelection) DataHolder.get("trash_picture_selector", false);
        // indexOf depends on ImageEntity equality; an entity not found in the list leaves position
        // at -1.
        ImageEntity imageEntity = getIntent().getParcelableExtra("trash_preview_position");
        if (imageEntity != null) {
            this.position = this.images.indexOf(imageEntity);
        }
        this.adapter = new PreviewPagerAdapter(this, this.images, null);
        this.viewPager.setAdapter(this.adapter);
        // The false argument skips the smooth-scroll animation, so the pager opens directly on the
        // chosen image.
        this.viewPager.setCurrentItem(this.position, false);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the stored position in step with swipes, so later reads and onDataChange
                // use the visible page.
                PhotoPreviewTrashActivity.this.position = position;
                PhotoPreviewTrashActivity.this.updateInfo();
            }
        });
        // In selection mode only the select toggle is offered and the delete/restore menu is
        // hidden.
        if (this.pictureSelector != null) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.selectView.setVisibility(View.VISIBLE);
            this.menuLayout.setVisibility(View.GONE);
        }
        // Must run after the adapter is set, and needs isLandscape already set by initViews.
        showControls();
        if (AppConfig.fullScreen) {
            hideSystemBars();
        }
        updateInfo();
        // This uses ScreenUtils.isLandscape rather than the isLandscape field; both come from the
        // current configuration at this point.
        this.bottomSpace.setVisibility(ScreenUtils.isLandscape(this) ? View.GONE : View.VISIBLE);
    }

    /**
     * Clamps the pager's item into 0..size-1 and stores it in position: with 3 images an item of 5
     * yields position 2. The fallback get(0) needs at least one image, so callers check images is
     * non-empty first.
     */
    private ImageEntity getCurrentEntity() {
        int currentItem = this.viewPager.getCurrentItem();
        this.position = currentItem;
        if (currentItem < 0) {
            this.position = 0;
        } else if (currentItem >= this.images.size()) {
            this.position = this.images.size() - 1;
        }
        if (this.position >= 0 && this.position < this.images.size()) {
            return this.images.get(this.position);
        }
        return this.images.get(0);
    }

    /**
     * The menu appears only outside selection mode. With AppConfig.fullScreen, landscape enters
     * fullscreen and portrait leaves it. Otherwise landscape enters fullscreen but keeps the
     * system bars visible, and portrait leaves immersive mode fully.
     */
    private void showControls() {
        if (this.pictureSelector == null) {
            this.menuLayout.setVisibility(View.VISIBLE);
        }
        this.bottomLayout.setVisibility(View.VISIBLE);
        if (AppConfig.fullScreen) {
            if (this.isLandscape) {
                enableFullscreen();
                return;
            } else {
                exitFullscreen();
                return;
            }
        }
        if (this.isLandscape) {
            enableFullscreen();
            showSystemBars();
            return;
        }
        exitImmersiveFully();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Window, immersive and brightness setup runs before any views are bound.
        StatusBarUtil.init(this);
        WindowUtils.setup(this, false, 0, true, false, 0);
        ImmersiveUtil.setImmersive(this, true);
        if (AppSettings.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtils.setBrightness(this, 1.0f);
        }
        this.topBar = findViewById(ResourceIds.preview_top_bar);
        WindowUtils.fitStatusBar(this.topBar);
        // The slide callback jumps the pager to the chosen entity without animation and restores
        // the controls. It reads viewPager only when it fires, so creating it before viewPager is
        // assigned works.
        this.slideController = new SlideController(this, findViewById(ResourceIds.slide_touch_layout), entity -> {
            this.position = this.images.indexOf(entity);
            this.viewPager.setCurrentItem(this.position, false);
            showControls();
        });
        this.viewPager = rootView.findViewById(ResourceIds.preview_pager);
        this.bottomLayout = rootView.findViewById(ResourceIds.preview_bottom_layout);
        this.operationLayout = findViewById(ResourceIds.preview_operation_layout);
        this.operationProgress = findViewById(ResourceIds.operation_progress);
        this.bottomSpace = findViewById(ResourceIds.preview_bottom_space);
        this.titlePlaceholder = findViewById(ResourceIds.preview_title_placeholder);
        this.fileNameText = findViewById(ResourceIds.preview_file_name);
        this.dateText = this.bottomLayout.findViewById(ResourceIds.preview_date);
        // Date, time and address visibility are fixed here from the settings; updateInfo only
        // changes their text.
        this.dateText.setVisibility(AppSettings.getInstance().isShowPicTime() ? View.VISIBLE : View.GONE);
        this.timeText = this.bottomLayout.findViewById(ResourceIds.preview_time);
        this.timeText.setVisibility(AppSettings.getInstance().isShowPicTime() ? View.VISIBLE : View.GONE);
        this.addressText = findViewById(ResourceIds.preview_address);
        this.addressText.setVisibility(AppSettings.getInstance().isShowPicAddr() ? View.VISIBLE : View.GONE);
        this.menuLayout = rootView.findViewById(ResourceIds.preview_menu_layout);
        this.selectView = rootView.findViewById(ResourceIds.preview_select);
        this.selectView.setOnClickListener(this::onStartClick);
        // Trash items support only delete and restore, so every other preview and menu action is
        // hidden. Back, select, delete and restore all route to onStartClick.
        rootView.findViewById(ResourceIds.preview_favorite).setVisibility(View.GONE);
        rootView.findViewById(ResourceIds.preview_rotate).setVisibility(View.GONE);
        rootView.findViewById(ResourceIds.preview_detail).setVisibility(View.GONE);
        rootView.findViewById(ResourceIds.preview_more).setVisibility(View.GONE);
        rootView.findViewById(ResourceIds.preview_back).setOnClickListener(this::onStartClick);
        this.menuLayout.findViewById(ResourceIds.preview_menu_share).setVisibility(View.GONE);
        this.menuLayout.findViewById(ResourceIds.preview_menu_edit).setVisibility(View.GONE);
        this.menuLayout.findViewById(ResourceIds.preview_menu_hide).setVisibility(View.GONE);
        this.menuLayout.findViewById(ResourceIds.preview_menu_delete).setOnClickListener(this::onStartClick);
        this.menuLayout.findViewById(ResourceIds.preview_menu_move).setVisibility(View.GONE);
        this.menuLayout.findViewById(ResourceIds.preview_menu_restore).setVisibility(View.VISIBLE);
        this.menuLayout.findViewById(ResourceIds.preview_menu_restore).setOnClickListener(this::onStartClick);
        updateFileNameVisibility();
        // It is set before initPreviewData because showControls reads it.
        this.isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateTopBarVisibility();
        initPreviewData();
        // Keep the info panel clear of the side insets and lift the bottom bar above the bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsetsCompat) -> {
            // The side padding is reset only when the left or right inset differs from the stored
            // values.
            if (this.bottomLayout != null && (windowInsetsCompat.getSystemWindowInsetLeft() != this.insetLeft || windowInsetsCompat.getSystemWindowInsetRight() != this.insetRight)) {
                int leftInset = windowInsetsCompat.getSystemWindowInsetLeft();
                this.insetLeft = leftInset;
                int rightInset = windowInsetsCompat.getSystemWindowInsetRight();
                this.insetRight = rightInset;
                this.bottomLayout.setPadding(leftInset, 0, rightInset, 0);
            }
            int bottomInset = windowInsetsCompat.getSystemWindowInsetBottom();
            // In fullscreen mode the bottom container keeps its padding; otherwise it is lifted by
            // the current bottom inset.
            if (!AppConfig.fullScreen) {
                findViewById(ResourceIds.preview_bottom_container).setPadding(0, 0, 0, bottomInset);
            }
            return windowInsetsCompat;
        });
    }

    public void onStartClick(View view) {
        // Rapid repeat taps are ignored; an empty list shows a toast and closes instead of acting.
        if (PrivacyState.isFastClick()) {
            return;
        }
        if (this.images.isEmpty()) {
            ToastUtils.show(this, StringIds.no_images);
            finish();
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.preview_back) {
            onBackPressed();
            return;
        }
        if (id == ResourceIds.preview_select) {
            ImageSelection pictureSelector = this.pictureSelector;
            if (pictureSelector != null) {
                // The selector gets the opposite of the icon's current state, then the icon flips.
                // Both read isSelected before the flip, so they stay in agreement.
                pictureSelector.setSelected(getCurrentEntity(), !this.selectView.isSelected());
            }
            this.selectView.setSelected(!this.selectView.isSelected());
        } else if (id == ResourceIds.preview_menu_delete) {
            // Delete and restore each act on a one-item list holding the current image. The shared
            // OperationCallback drives the operation layout and progress view.
            ArrayList items = new ArrayList(1);
            items.add(getCurrentEntity());
            ImageOperations.deleteImagesSilentWithOptions(this, items, null, new OperationCallback(this.operationLayout, this.operationProgress, false));
        } else if (id == ResourceIds.preview_menu_restore) {
            ArrayList items = new ArrayList(1);
            items.add(getCurrentEntity());
            ImageOperations.copyToExternalStorageWithOptions(this, items, null, new OperationCallback(this.operationLayout, this.operationProgress, false));
        }
    }

    @bus.Subscribe
    public void onDataChange(IndexedEntity event) {
        // Removes the item at the pager's current index. With [A,B,C,D] on page 2, C is removed
        // and the stored position 2 now points at D. Position 0 is not re-set, and the activity
        // ends when the list becomes empty.
        if (event.index == 8 || event.index == 10) {
            this.images.remove(this.viewPager.getCurrentItem());
            if (this.images.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            if (this.position > 0) {
                this.viewPager.setCurrentItem(this.position, false);
            }
            this.adapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars are hidden only while focused in fullscreen mode; losing focus or running
        // outside fullscreen shows them.
        if (hasFocus && AppConfig.fullScreen) {
            hideSystemBars();
        } else {
            showSystemBars();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.bottomSpace.setVisibility(this.isLandscape ? View.GONE : View.VISIBLE);
        // Repeats showControls' fullscreen choice for the new orientation, but only while the
        // controls are showing.
        if (this.bottomLayout.getVisibility() == View.VISIBLE) {
            if (AppConfig.fullScreen) {
                if (this.isLandscape) {
                    enableFullscreen();
                } else {
                    exitFullscreen();
                }
            } else if (this.isLandscape) {
                enableFullscreen();
                showSystemBars();
            } else {
                exitImmersiveFully();
            }
        }
        updateTopBarVisibility();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Any exception thrown during touch dispatch is swallowed and the event is reported as
        // unhandled.
        try {
            return super.dispatchTouchEvent(motionEvent);
        } catch (Exception unused) {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_photo_preview_trash;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean shouldRegisterBus() {
        // Returning true subscribes this activity so onDataChange receives the bus events.
        return true;
    }
}
