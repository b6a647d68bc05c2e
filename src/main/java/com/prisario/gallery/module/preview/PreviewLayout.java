/*
 * A full-screen overlay that pages through a list of ImageEntity items in a ViewPager2 above a
 * BasePreviewActivity, with info and action bars, a popup menu, a slideshow and video auto-play.
 * Each public show method funnels into bindData, which copies the list, finds views in initViews,
 * builds the adapter and page listener in setupPager, then calls showPreview, which registers this
 * view on the main-thread event bus. The entities list and currentIndex are the shared state: page
 * selection, the slideshow callback, click handlers and the @Subscribe handlers all edit them,
 * then resync the pager with notifyDataSetChanged and setCurrentItem. dismiss undoes showPreview,
 * restoring system bars, brightness, the screen-on flag and theme colours, and unregisters from
 * the bus; isShowing blocks a second bindData until onDismiss clears it.
 */
package com.prisario.gallery.module.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.model.AlbumChangeEvent;
import app.model.CancelLockEvent;
import app.model.DataChangeEvent;
import events.DataDeleteEvent;
import events.DataInsertEvent;
import events.EditSyncEvent;
import app.model.EntityFlagHolder;
import app.model.ExitAlbumEvent;
import app.model.ImageEntityHolder;
import app.model.IndexedEntity;
import app.model.ItemListHolder;
import app.model.MainThreadEventBus;
import events.PreviewRefreshEvent;
import app.model.LockPrivateEvent;
import events.SlideshowRefreshEvent;
import events.StoryChangeEvent;
import events.StoryCountChangeEvent;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.DetailLabelActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.activity.MemoryManagerActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.SetStoryCoverActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.EntityExtras;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import repository.BucketRepository;

import app.drawable.LoadingAnimationDrawable;

import video.VideoSubtitleEvent;

import util.DensityUtil;
import util.FileUtils;
import util.KeyboardUtils;
import util.StatusUtils;
import util.ToastUtils;
import util.WindowUtils;

import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import operation.FileOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.PreviewPagerAdapter;

import transition.TransitionHelper;

import base.BaseDialog;

import app.gallery.DateFormatHelper;

import app.dialog.DialogHelper;
import app.dialog.PermissionRequestDialog;
import app.dialog.PreviewMenuDialog;
import dialogs.StoryRemoveDialog;

import bus.Subscribe;

import viewanchor.ViewAnchor;
import viewanchor.ViewAnchorHighlight;

import slide.SlideshowController;

import callback.InsetListener;
import callback.ScrollCallback;

import permission.PermissionUtils;

import app.album.AlbumHelper;
import app.gallery.AppConfig;
import app.album.ImageSelection;

import story.StoryConfig;

import menu.MenuItem;
import menu.MenuPopup;
import popup.MenuProvider;
import menu.TaskManager;

import app.gallery.AppSettings;
import helper.BrightnessUtils;
import app.gallery.EntityTextHelper;
import app.gallery.ImageOperations;
import helper.PreviewConfig;
import app.gallery.PrivacyState;

import listener.ImageRotateListener;
import storage.StorageAccessHelper;
import player.PlayerController;
import subtitle.SubtitleDownloadEvent;
import skin.ThemeColors;
import ui.theme.ThemeManager;
import app.gallery.db.DataManager;
import record.RecentFileTracker;
import executor.AppExecutors;

public class PreviewLayout extends FrameLayout implements View.OnClickListener, TaskManager.TaskListener,
        InsetListener, TransitionHelper.Callback, SlideUpLayout.SlideListener {
    /**
     * Upper bound for the auto-hide delay in scheduleAutoHide; keepScreenOn replaces it with the
     * system SCREEN_OFF_TIMEOUT setting, which is in milliseconds, but only in slideshow or
     * auto-slide mode.
     */
    private int screenOffTimeout = 15;
    private ViewGroup bottomBar;

    private DateFormatHelper timeFormatter;
    /**
     * Index into entities of the page on screen; PageChangeListener, getPagerEntity (which
     * re-reads and clamps it) and the event handlers that edit the list keep it in step with
     * viewPager.
     */
    private int currentIndex;
    private SlideshowController slideshow;
    private TransitionHelper transitionHelper;
    private GroupEntity group;
    /**
     * True when opened through showSlideshow: the slideshow starts at once, showPreview schedules
     * no auto-hide and playVideoIfNeeded returns at once.
     */
    private boolean directMode;
    /**
     * Non-null only when opened through showForSelection; the bottom bar then stays hidden and the
     * select button toggles membership in this selection.
     */
    private ImageSelection selector;
    /**
     * Set in setupPager when the host is MemoryManagerActivity or SetStoryCoverActivity;
     * scheduleAutoHide does nothing in this mode and the bars give way to the cover and select
     * controls.
     */
    private boolean isCoverPickMode;
    /**
     * Last left and right system-window insets applied to infoBar, so the insets listener re-pads
     * only when one of them changes.
     */
    private int paddingLeft;
    private int paddingRight;
    private boolean isLandscape;
    private FileOperator fileOperator;
    private boolean autoPlayVideo;
    /**
     * Both are taken from the first entity in setupPager, so that one item decides private and
     * protected handling for the whole list.
     */
    private boolean isPrivateAlbum;
    private boolean isLocked;
    private ViewPager2 viewPager;
    private PreviewPagerAdapter adapter;
    /**
     * The preview's own list, filled in bindData and handed to the adapter; each structural change
     * below is followed by an adapter notify so the pages match it.
     */
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    private BasePreviewActivity activity;
    /**
     * Main-looper handler used only to post and cancel autoHideRunnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last back press accepted by isDoubleTap.
     */
    private long lastToggleTime;
    /**
     * Static, so the 200 ms rotate debounce is shared by every PreviewLayout instance.
     */
    private static long lastClickTime;
    private SlideUpLayout slideUpLayout;
    /**
     * Set by hideBottomBars before the picture is handed to another app; restoreBars re-shows
     * topBar and footer only while it is set.
     */
    private boolean bottomHidden;
    /**
     * Set by hideBarsTemporarily; on the next loss of window focus onWindowFocusChanged clears it
     * and makes topBar and footer GONE.
     */
    private boolean controlsHidden;
    /**
     * The callback currently registered on viewPager, kept so registerPageListener can unregister
     * it before adding a new one.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the preview layout into this view; only the final statusBar field is bound here,
     * and every other child view is looked up in initViews on the first bindData.
     */
    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), LayoutIds.gallery_preview_box, this);

        statusBar = findViewById(ResourceIds.status_bar_view);
        WindowUtils.fitStatusBar(statusBar);
    }

    /**
     * Shared entry for every show method, ignored while isShowing is true. The order matters:
     * entities, currentIndex, selector and group are set before initViews and setupPager read
     * them, and an empty list makes setupPager dismiss, after which showPreview and the slideshow
     * are skipped.
     */
    private void bindData(BasePreviewActivity activity, List<ImageEntity> list, int position, ImageSelection
            selection, GroupEntity group, boolean directMode) {
        if (isShowing) {
            return;
        }
        isShowing = true;
        this.activity = activity;
        // Elements are copied into this view's own list, so removals made by the event handlers
        // never touch the caller's list.
        entities.clear();
        entities.addAll(list);
        // Created on the first show and reused when the same view is shown again.
        if (transitionHelper == null) {
            transitionHelper = new TransitionHelper(activity, this);
        }

        currentIndex = position;
        // Tells the activity which entity is shown; notifyPageShown swallows the exception an
        // out-of-range position raises, as on an empty list.
        notifyPageShown(entities, position);
        selector = selection;
        this.group = group;
        this.directMode = directMode;

        initViews();
        setupPager();
        // setupPager has already called dismiss for an empty list; returning keeps showPreview
        // from making the view visible again.
        if (entities.isEmpty()) {
            return;
        }
        showPreview();
        if (this.directMode) {
            startSlideshow();
        }
        // Re-pads only the info bar, and only when the left or right inset differs from the last
        // one applied; e.g. a landscape cut-out inset of 80 on the left gives infoBar a left
        // padding of 80 and the right inset on the right.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            if (infoBar != null && (insets.getSystemWindowInsetLeft() != paddingLeft || insets
                    .getSystemWindowInsetRight() != paddingRight)) {
                paddingLeft = insets.getSystemWindowInsetLeft();
                paddingRight = insets.getSystemWindowInsetRight();
                infoBar.setPadding(paddingLeft, 0, paddingRight, 0);
            }
            return insets;
        });
    }

    /**
     * Shows the controls; the bottom bar stays hidden in selection mode. Tablets toggle only the
     * status bar, hidden in landscape; phones in landscape hide the status bar but show
     * navigation, and in portrait show all system bars.
     */
    private void showBars() {
        if (selector == null) {
            bottomBar.setVisibility(VISIBLE);
        }
        infoBar.setVisibility(View.VISIBLE);
        if (AppConfig.isTablet) {
            if (isLandscape) {
                activity.hideStatusBar();
            } else {
                activity.showStatusBar();
            }
        } else {
            if (isLandscape) {
                activity.hideStatusBar();
                activity.showNavigationBar();
            } else {
                activity.showSystemBars();
            }
        }
    }

    /**
     * Aborts, after isInvalidList's toast, when the exclude settings leave nothing to show.
     * Otherwise it builds the controller lazily, hides the system bars and both control bars,
     * keeps the screen on, and cancels any pending auto-hide, whose only job is to start this same
     * slideshow.
     */
    private void startSlideshow() {
        if (isInvalidList(entities)) {
            return;
        }
        initSlideTouch();
        if (AppConfig.isTablet) {
            activity.hideStatusBar();
        } else {
            activity.hideSystemBars();
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getPagerEntity also syncs currentIndex to the pager, so the slideshow begins at the page
        // on screen.
        slideshow.setData(entities, getPagerEntity());
        slideshow.start();
        infoBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        handler.removeCallbacks(autoHideRunnable);
    }

    /**
     * Restarts the idle timer after which autoHideRunnable starts a slideshow. It runs only for a
     * showing, visible plain preview with auto-slide on; cover-pick and selection modes never
     * schedule it. Each call, e.g. every touch from dispatchTouchEvent, removes the pending post
     * first, so the timer restarts instead of stacking.
     */
    private void scheduleAutoHide() {
        if (isShowing && getVisibility() == VISIBLE && !isCoverPickMode && selector == null && AppSettings.getInstance().isAutoSlide()) {
            handler.removeCallbacks(autoHideRunnable);
            int delay = 1000 * PreviewConfig.autoHideSeconds;
            // The delay is capped by screenOffTimeout; e.g. autoHideSeconds 5 gives 5000, which
            // stays 5000 with a timeout of 30000 and drops to 2000 with a timeout of 2000.
            delay = delay > screenOffTimeout ? screenOffTimeout : delay;
            handler.postDelayed(autoHideRunnable, delay);
        }
    }

    /**
     * Skipped when the preview has closed, paused is already set or a slideshow is playing.
     * Setting paused after the start keeps later runs from starting again until showPreview clears
     * it.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isShowing || paused || slideshow != null && slideshow.isPlaying()) {
                return;
            }
            startSlideshow();
            paused = true;
        }
    };

    /**
     * Fills the info bar from the pager's current entity and decides which action buttons show; on
     * an empty list it does nothing, so getPagerEntity's blank placeholder never reaches the
     * views.
     */
    private void refreshCurrentInfo() {
        if (!entities.isEmpty()) {
            ImageEntity entity = getPagerEntity();
            nameText.setText(FileUtils.getDisplayName(entity.getPath()));
            // A dateTaken of 0 is treated as no date, so both date and time fields are cleared
            // instead of formatting epoch zero.
            if (entity.getDateTaken() != 0) {
                if (timeFormatter == null) {
                    timeFormatter = new DateFormatHelper(activity);
                }
                dateText.setText(timeFormatter.formatDate(entity.getDateTaken()));
                timeText.setText(timeFormatter.formatTime(entity.getDateTaken()));
            } else {
                dateText.setText("");
                timeText.setText("");
            }
            // The "unknow_address" marker is handled like a missing address and shows nothing.
            if (entity.getAddress() == null || entity.getAddress().equals("unknow_address")) {
                locationText.setText("");
            } else {
                locationText.setText(entity.getAddress());
            }
            favoriteButton.setSelected(entity.isFavorite());

            // In selection mode the button mirrors selector membership. It is hidden on the
            // story-cover screen and, when adding to a memory, for items whose storyId equals the
            // group's id; that branch casts group to Story.
            if (!isCoverPickMode && selector != null) {
                selectButton.setSelected(selector.isSelected(entity));
                boolean isVisibility = activity instanceof SetStoryCoverActivity || (activity instanceof MemoryAddActivity &&
                        entity.getStoryId() == ((Story) group).getId());
                selectButton.setVisibility(isVisibility ? GONE : VISIBLE);
            }

            // Protected items keep only delete and the locked-action button; share, restore, edit,
            // duplicate, info, tags and rotate are all hidden.
            if (isLocked) {
                findViewById(ResourceIds.preview_button_item_share).setVisibility(GONE);
                findViewById(ResourceIds.preview_button_item_restore).setVisibility(GONE);
                findViewById(ResourceIds.preview_button_item_edit).setVisibility(GONE);
                findViewById(ResourceIds.preview_button_item_duplicate).setVisibility(GONE);
                findViewById(ResourceIds.preview_button_item_delete).setVisibility(VISIBLE);
                findViewById(ResourceIds.preview_button_item_info).setVisibility(GONE);
                findViewById(ResourceIds.preview_button_item_locked_action).setVisibility(VISIBLE);
                tagContainer.setVisibility(GONE);
                rotateButton.setVisibility(GONE);
            } else {
                // Share appears in normal albums and restore in private ones. Edit is hidden when
                // isVideo() or isPrivate() is true. Duplicate needs isVideo() true, rotate a photo,
                // and both no restriction.
                findViewById(ResourceIds.preview_button_item_share).setVisibility(isPrivateAlbum ? GONE : VISIBLE);
                findViewById(ResourceIds.preview_button_item_restore).setVisibility(isPrivateAlbum ? VISIBLE : GONE);
                findViewById(ResourceIds.preview_button_item_edit)
                        .setVisibility(entity.isVideo() || entity.isPrivate() ? GONE : VISIBLE);
                findViewById(ResourceIds.preview_button_item_duplicate)
                        .setVisibility(entity.isVideo() && !EntityTextHelper.isRestricted(entity)? VISIBLE : GONE);
                findViewById(ResourceIds.preview_button_item_delete).setVisibility(VISIBLE);
                findViewById(ResourceIds.preview_button_item_info).setVisibility(VISIBLE);
                findViewById(ResourceIds.preview_button_item_locked_action).setVisibility(GONE);
                // Rotate is additionally hidden in selection mode.
                rotateButton.setVisibility(entity.isImage() && !EntityTextHelper.isRestricted(entity) && selector == null ? VISIBLE :GONE);
                tagContainer.setVisibility(isPrivateAlbum ? GONE : VISIBLE);
            }
        }
    }

    /**
     * Shows either the file name or the alternative info view, never both, following the
     * display-file-name setting.
     */
    private void updateTitleVisibility() {
        if (AppSettings.getInstance().isDisplayFileName()) {
            nameText.setVisibility(VISIBLE);
            altInfoView.setVisibility(GONE);
        } else {
            nameText.setVisibility(GONE);
            altInfoView.setVisibility(VISIBLE);
        }
    }

    /**
     * The status-bar spacer is hidden in landscape and shown in portrait.
     */
    private void updateStatusBarVisibility() {
        if (statusBar != null) {
            if (isLandscape) {
                statusBar.setVisibility(GONE);
            } else {
                statusBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Events with more than 150 items close the preview instead of patching the list; e.g. a
     * 200-item delete dismisses and returns false, a 3-item one returns true.
     */
    private boolean isWithinLimit(int size) {
        if (size > 150) {
            dismiss();
            return false;
        }
        return true;
    }

    /**
     * Returns the entity at currentIndex without consulting the pager, or null when the index is
     * out of range. It also creates fileOperator lazily, which the rotate listener's onRequest and
     * onRelease rely on before calling it.
     */
    private ImageEntity findCurrentEntity() {
        if (fileOperator == null) {
            fileOperator = new FileOperator(activity);
        }
        int idx = currentIndex;
        if (idx >= 0 && idx < entities.size()) {
            return entities.get(currentIndex);
        }
        return null;
    }

    // loads the cached extra info of every entity, then refreshes the info bar
    private class PreviewLoadTask implements Runnable {

        // Copied when the task is created on the UI thread, so event handlers can edit the list.
        private final List<ImageEntity> snapshot = new ArrayList<>(entities);

        /**
         * Runs on a background executor and stops early once the preview closes. Entities with no
         * cache entry keep their values. The final refresh goes through runOnUiThread because
         * refreshInfo touches views.
         */
        @Override
        public void run() {
            androidx.collection.LruCache<Object, EntityExtras> map = DataManager.getInstance().getExtraInfoCache();
            for (ImageEntity imageEntity : snapshot) {
                if (!isShowing) {
                    break;
                }
                EntityExtras extras = map.get(imageEntity.getUniqueKey());
                if (extras != null) {
                    imageEntity.setDateTaken(extras.getDateTaken());
                    imageEntity.setWidth(extras.getWidth());
                    imageEntity.setHeight(extras.getHeight());
                    imageEntity.setDuration(extras.getDuration());
                    imageEntity.setLatitude(extras.getLatitude());
                    imageEntity.setLongitude(extras.getLongitude());
                    imageEntity.setAddress(extras.getAddress());
                    imageEntity.setRotation(extras.getRotation());
                }
            }
            activity.runOnUiThread(() -> refreshInfo(PreviewLayout.this));
        }

    }

    /**
     * Counterpart of showBars: outside selection mode the bottom bar goes INVISIBLE, keeping its
     * space, while the info bar goes GONE. Tablets hide only the status bar; phones hide
     * navigation in landscape and all system bars in portrait.
     */
    private void hideControls() {
        if (selector == null) {
            bottomBar.setVisibility(INVISIBLE);
        }
        infoBar.setVisibility(GONE);
        if (AppConfig.isTablet) {
            if (isLandscape) {
                activity.hideStatusBar();
            } else {
                activity.hideStatusBar();
            }
        } else {
            if (isLandscape) {
                activity.hideNavigationBar();
            } else {
                activity.hideSystemBars();
            }
        }
    }

    /**
     * Builds the adapter for entities and sets the bars for one of three modes: cover pick,
     * selection or plain preview. An empty list dismisses at once. It ends by queuing
     * PreviewLoadTask, which refreshes the info again once cached extras are applied.
     */
    private void setupPager() {
        if (entities == null || entities.isEmpty()) {
            dismiss();
            return;
        }
        // Read once per show; a later change to the setting applies from the next open.
        autoPlayVideo = AppSettings.getInstance().isAutoPlayVideo();
        keepScreenOn();
        // The rotate listener forwards release and request calls from the pages to fileOperator;
        // onRequest acts only while currentIndex is in range.
        adapter = new PreviewPagerAdapter(activity, entities, new ImageRotateListener() {
            @Override
            public void onRelease() {
                if (findCurrentEntity() != null) {
                    // findCurrentEntity has just created fileOperator if needed, so the release
                    // has an instance to act on.
                    getFileOperator(PreviewLayout.this).release();
                }
            }

            @Override
            public void onRequest(int position) {
                ImageEntity entity = findCurrentEntity();
                if (entity != null) {
                    fileOperator.request(entity, position);
                }
            }

        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex, false);
        // Replaces the callback left by an earlier show of this same view, so each page change is
        // handled once.
        registerPageListener();
        if (!entities.isEmpty()) {
            ImageEntity entity = entities.get(0);
            isPrivateAlbum = entity.isPrivate();
            isLocked = entity.isProtected();
        }
        // Cover-pick mode shows only the info bar; the cover button appears on the memory manager
        // screen and stays hidden when picking a story cover.
        isCoverPickMode = (activity instanceof MemoryManagerActivity || activity instanceof SetStoryCoverActivity);
        if (isCoverPickMode) {
            boolean isSetCover = activity instanceof SetStoryCoverActivity;
            infoBar.setVisibility(VISIBLE);
            bottomBar.setVisibility(GONE);
            detailButton.setVisibility(GONE);
            editButton.setVisibility(GONE);
            topBar.setVisibility(GONE);
            footer.setVisibility(GONE);
            selectButton.setVisibility(GONE);
            coverView.setVisibility(isSetCover ? GONE : VISIBLE);
        } else if (selector != null) {
            infoBar.setVisibility(VISIBLE);
            bottomBar.setVisibility(GONE);
            detailButton.setVisibility(GONE);
            editButton.setVisibility(GONE);
            selectButton.setVisibility(VISIBLE);
        } else {
            infoBar.setVisibility(VISIBLE);
            detailButton.setVisibility(isLocked ? GONE : VISIBLE);
            editButton.setVisibility(isLocked ? GONE : VISIBLE);
            selectButton.setVisibility(GONE);
            // Only plain preview mode may auto-play a video on opening.
            playVideoIfNeeded();
        }
        showBars();
        // On tablets the navigation bar is hidden while the preview is open and
        // BasePreviewActivity.setInPreview is set; dismiss resets both.
        if (AppConfig.isTablet) {
            BasePreviewActivity.setInPreview(true);
            activity.hideNavigationBar();
        }
        refreshCurrentInfo();

        // On Android 14 and later, with BaseActivity.VISUAL_MEDIA_PERMISSION granted, checks 300
        // ms after opening whether the current file can be read and shows PermissionRequestDialog
        // if not; if the view is GONE by then, it dismisses instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && PermissionUtils.isGranted(activity, BaseActivity.VISUAL_MEDIA_PERMISSION)) {
            viewPager.postDelayed(() -> {
                if (getVisibility() == GONE) {
                    dismiss();
                    return;
                }
                ImageEntity entity = getPagerEntity();
                boolean canRead;
                try {
                    File file = new File(entity.getPath());
                    canRead = file.canRead();
                    if (!canRead) {
                        new PermissionRequestDialog(activity).show();
                    }
                } catch (Exception ignored) {
                }
            }, 300);
        }
        // Queued after refreshCurrentInfo, so the info first shows current values and is refreshed
        // again once the cached extras are copied in.
        AppExecutors.background().execute(new PreviewLoadTask());
    }

    /**
     * Creates the slideshow controller once per show, as dismiss nulls it. Closing the slide-touch
     * layout calls onSlideClosed, and the controller's callback moves the pager to the entity it
     * reports and brings back the bars.
     */
    private void initSlideTouch() {
        if (slideshow == null) {
            SlideTouchLayout slideTouchLayout = findViewById(ResourceIds.slide_touch_layout);
            slideTouchLayout.setOnSlideClosed(this::onSlideClosed);
            slideshow = new SlideshowController(activity, slideTouchLayout, entity -> {
                currentIndex = entities.indexOf(entity);
                viewPager.setCurrentItem(currentIndex, false);
                showBars();
            });
        }
    }

    /**
     * Stops the slideshow, clears keep-screen-on and sets paused, so autoHideRunnable starts no
     * new slideshow until showPreview clears the flag.
     */
    public void onSlideClosed() {
        ToastUtils.showShort(activity, StringIds.slideshow_stopped);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideshow.stop();
        paused = true;
    }

    /**
     * Finds and wires child views only on the first call, while viewPager is null. Every call then
     * resets per-show state: loading view hidden, footer height, orientation, status and title
     * visibility, and the time and address fields per settings.
     */
    private void initViews() {
        if (viewPager == null) {
            viewPager = findViewById(ResourceIds.preview_vpager);
            PrivacyState.register(viewPager);
            slideUpLayout = findViewById(ResourceIds.preview_slide_up_box);
            slideUpLayout.setListener(this);

            slideUpLayout.bindTargets(findViewById(ResourceIds.activity_media_preview), viewPager);
            contentContainer = findViewById(ResourceIds.dialog_activity_preview_lock);
            topBar = findViewById(ResourceIds.dialog_activity_preview_top);
            footer = findViewById(ResourceIds.activity_view_flipper_flipper);
            navSpace = findViewById(ResourceIds.nav_bar_space);

            infoBar = findViewById(ResourceIds.preview_info);
            bottomBar = findViewById(ResourceIds.dialog_activity_preview_bottom_view);

            slideUpLayout.addDragTarget(infoBar);
            slideUpLayout.addDragTarget(bottomBar);

            altInfoView = findViewById(ResourceIds.dialog_activity_preview_disinfo);
            nameText = infoBar.findViewById(ResourceIds.preview_filename);
            dateText = infoBar.findViewById(ResourceIds.preview_top_view_date);
            timeText = infoBar.findViewById(ResourceIds.preview_top_view_time);
            locationText = findViewById(ResourceIds.preview_location_txt);

            View back = findViewById(ResourceIds.preview_back);
            back.setOnClickListener(this);
            rotateButton = findViewById(ResourceIds.preview_button_item_rotate_image);
            // Ignores clicks within 200 ms of the previous one. When canRotate is true the item
            // goes to ImageOperations.rotateImage with 90; otherwise rotateCurrentImage turns the
            // visible page's view.
            rotateButton.setOnClickListener(v -> {
                long nowClickTime = System.currentTimeMillis();
                // Math.abs also rejects a click when the clock has stepped backwards; e.g. clicks
                // at 1000 and 1150 ms: the second returns here.
                if (Math.abs(nowClickTime - lastClickTime) < 200) {
                    return;
                }
                lastClickTime = nowClickTime;
                if (EntityTextHelper.canRotate(getPagerEntity())) {
                    ImageOperations.rotateImage(activity, getPagerEntity(), 90);
                } else {
                    rotateCurrentImage(getPagerEntity());
                }
            });
            detailButton = findViewById(ResourceIds.preview_detail);
            detailButton.setOnClickListener(this);
            editButton = findViewById(ResourceIds.preview_more);
            editButton.setOnClickListener(this);
            selectButton = findViewById(ResourceIds.preview_select);
            selectButton.setOnClickListener(this);

            coverView = findViewById(ResourceIds.preview_button_item_cover);
            coverView.setOnClickListener(this);
            tagContainer = findViewById(ResourceIds.preview_button_item_favourite_container);
            tagContainer.setOnClickListener(this);
            favoriteButton = findViewById(ResourceIds.preview_button_item_favourite);

            findViewById(ResourceIds.preview_button_item_share).setOnClickListener(this);
            findViewById(ResourceIds.preview_button_item_restore).setOnClickListener(this);
            findViewById(ResourceIds.preview_button_item_edit).setOnClickListener(this);
            findViewById(ResourceIds.preview_button_item_duplicate).setOnClickListener(this);
            findViewById(ResourceIds.preview_button_item_delete).setOnClickListener(this);
            findViewById(ResourceIds.preview_button_item_locked_action).setOnClickListener(this);
            findViewById(ResourceIds.preview_button_item_info).setOnClickListener(this);

            loadingView = findViewById(ResourceIds.lock_progress_bar_layout);
            // The spinner drawable is created once and started or stopped around the busy-file
            // waits in onClick.
            if (loadingView != null) {
                loadingDrawable = new LoadingAnimationDrawable();
                loadingView.findViewById(ResourceIds.lock_progress_bar)
                        .setBackground(loadingDrawable);
            }

        }
        loadingView.setVisibility(GONE);

        // adjust footer height for tablet
        footer.setMinimumHeight(selector == null && AppConfig.isTablet ? DensityUtil.dpToPx(activity, 10.0F) : 0);

        // Re-read on each show; while the preview is visible, onConfigurationChanged updates it.
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        navSpace.setVisibility(isLandscape ? GONE : VISIBLE);
        updateStatusBarVisibility();
        updateTitleVisibility();

        dateText.setVisibility(AppSettings.getInstance().isShowPicTime() ? VISIBLE : GONE);
        timeText.setVisibility(AppSettings.getInstance().isShowPicTime() ? VISIBLE : GONE);
        locationText.setVisibility(AppSettings.getInstance().isShowPicAddr() ? VISIBLE : GONE);
    }

    private View loadingView;
    private LoadingAnimationDrawable loadingDrawable;

    /**
     * Reports the entity at position to the activity; any exception, such as the one an
     * out-of-range index raises, is swallowed, so callers need no bounds check.
     */
    private void notifyPageShown(List<ImageEntity> entities, int position) {
        try {
            activity.setPreviewEntity(entities.get(position));
        } catch (Exception e) {
        }
    }

    /**
     * Only in slideshow or auto-slide mode: keeps the screen on and reads the system screen-off
     * timeout that caps the auto-hide delay; if the setting is missing, the previous value stays.
     */
    private void keepScreenOn() {
        if (directMode || AppSettings.getInstance().isAutoSlide()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenOffTimeout = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unregistering the old callback first means page changes are handled once even when the same
     * view is shown several times.
     */
    private void registerPageListener() {
        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        PageChangeListener listener = new PageChangeListener(this);
        pageChangeCallback = listener;
        viewPager.registerOnPageChangeCallback(listener);
    }

    /**
     * Click handler for the bar buttons. Ignored while PrivacyState blocks input; an empty list
     * dismisses, and an out-of-range pager item only shows a toast. Each branch below then acts on
     * the item at the pager's position.
     */
    @Override
    public void onClick(View view) {
        if (PrivacyState.isBlocked()) {
            return;
        }
        if (entities.isEmpty()) {
            ToastUtils.showShort(activity, StringIds.load_failed);
            dismiss();
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position >= entities.size() || position < 0) {
            ToastUtils.showShort(activity, StringIds.load_failed);
            return;
        }
        int id = view.getId();
        // Back closes the preview only when the loading view exists and is hidden, so a busy-file
        // wait is not cut off.
        if (id == ResourceIds.preview_back) {
            if (loadingView != null && loadingView.getVisibility() != VISIBLE) {
                dismiss();
            }
            return;
        }
        // isFavorite is read before the background update, so the button and the update both get
        // the flipped value; e.g. a favourite item sets the button unselected and saves false.
        if (id == ResourceIds.preview_button_item_favourite_container) {
            List<ImageEntity> list = new ArrayList<>(1);
            ImageEntity entity = entities.get(position);
            list.add(entity);
            favoriteButton.setSelected(!entity.isFavorite());
            ImageOperations.updateImagesInBackground(list, !entity.isFavorite());
            return;
        }
        if (id == ResourceIds.preview_button_item_share) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(position));
            if (entities.size() == 1) {
                activity.setAutoFinish(false);
            }
            ViewAnchor viewAnchor = new ViewAnchor(topBar, footer, false);
            viewAnchor.setAnimated(false);
            activity.showShareOptions(list, viewAnchor, new ViewAnchorHighlight(topBar, footer, true),
                    new ViewAnchor(topBar, footer, false), new ViewAnchor(topBar, footer, false));
            return;
        }
        if (id == ResourceIds.preview_button_item_restore) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(position));
            ImageOperations.updateImagesMetadata(activity, list, null);
            return;
        }
        if (id == ResourceIds.preview_button_item_edit) {
            // On Android 11 and later editing needs all-files access; without it the request goes
            // out with code 2006, and onActivityResultCode(2006) resumes the edit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                StorageAccessHelper.requestManageStorage(activity, 2006, false);
                return;
            }
            ImageOperations.editWithExternalApp(activity, entities.get(position));
            return;
        }
        // For a video this opens editImage, after all-files access (code 2007, resumed by
        // onActivityResultCode) and after waiting while FileOperator reports the file busy; any
        // other item goes to cutVideo.
        if (id == ResourceIds.preview_button_item_duplicate) {
            ImageEntity entity = getPagerEntity();
            if (entity.isVideo()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    StorageAccessHelper.requestManageStorage(activity, 2007, AppConfig.isTablet);
                    return;
                }
                if (FileOperator.isBusy(entity.getPath())) {
                    loadingView.setVisibility(VISIBLE);
                    loadingDrawable.start();
                    // Polls every 100 ms on a background thread, then returns to the UI thread to
                    // stop the spinner, open the editor and hide the loading view.
                    AppExecutors.background().execute(() -> {
                        // wait until the file is no longer in use
                        while (FileOperator.isBusy(entity.getPath())) {
                            SystemClock.sleep(100);
                        }
                        activity.runOnUiThread(() -> {
                            loadingDrawable.stop();
                            ImageOperations.editImage(activity, entity);
                            loadingView.setVisibility(GONE);
                        });
                    });
                    return;
                }
                ImageOperations.editImage(activity, entity);
                return;
            }
            ImageOperations.cutVideo(activity, entity);
            return;
        }
        // Same busy-file wait as the duplicate branch, then the detail dialog for the current
        // entity over the whole list.
        if (id == ResourceIds.preview_button_item_info) {
            ImageEntity entity = getPagerEntity();
            if (FileOperator.isBusy(entity.getPath())) {
                loadingView.setVisibility(VISIBLE);
                loadingDrawable.start();
                AppExecutors.background().execute(() -> {
                    // wait until the file is no longer in use
                    while (FileOperator.isBusy(entity.getPath())) {
                        SystemClock.sleep(100);
                    }
                    activity.runOnUiThread(() -> {
                        loadingDrawable.stop();
                        DialogHelper.showDetailDialog(activity, entities, null, entity);
                        loadingView.setVisibility(GONE);
                    });
                });
                return;
            }
            DialogHelper.showDetailDialog(activity, entities, null, entity);
            return;
        }
        if (id == ResourceIds.preview_button_item_delete) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(position));
            ViewAnchor viewAnchor = new ViewAnchor(topBar, footer, false);
            viewAnchor.setAnimated(false);
            // Protected items take the silent delete path; others go through deleteImagesChecked.
            if (isLocked) {
                ImageOperations.deleteImagesSilentWithOptions(activity, list, null, viewAnchor);
                return;
            }
            ImageOperations.deleteImagesChecked(activity, list, null, viewAnchor);
            return;
        }
        if (id == ResourceIds.preview_button_item_locked_action) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getPagerEntity());
            ViewAnchor viewAnchor = new ViewAnchor(topBar, footer, false);
            ImageOperations.copyToExternalStorageWithOptions(activity, list, null, viewAnchor);
            return;
        }
        // The menu opens only while the info bar is visible. Auto-hide is cancelled while it is
        // open and re-armed on dismiss; popupMenu is kept so dismiss can close it.
        if (id == ResourceIds.preview_more) {
            if (infoBar.getVisibility() == VISIBLE) {
                MenuPopup menuPopup = new MenuPopup(activity, menuProvider, this);
                popupMenu = menuPopup;
                menuPopup.setOnDismissAction(() -> scheduleAutoHide());
                handler.removeCallbacks(autoHideRunnable);
                popupMenu.show(view);
            }
        } else if (id == ResourceIds.preview_button_item_rotate_image) {
            if (EntityTextHelper.canRotate(getPagerEntity())) {
                ImageOperations.rotateImage(activity, getPagerEntity(), 90);
                return;
            }
            rotateCurrentImage(getPagerEntity());
        } else if (id == ResourceIds.preview_detail) {
            if (isPrivateAlbum) {
                DetailPrivacyActivity.start(activity, getPagerEntity());
                return;
            }
            DetailLabelActivity.start(activity, getPagerEntity());
        } else if (id == ResourceIds.preview_select) {
            // In cover-pick mode the current cover can't be toggled. When adding to a memory, a
            // new selection is refused once selected plus existing items reach 100, e.g. 60
            // selected and 40 in the story. The button flips even without a selector.
            if (isCoverPickMode && entities.get(position).getPath().equals(group.getCoverPath())) {
                ToastUtils.showShort(activity, StringIds.cover_cannot_change);
                return;
            }
            boolean selected = selectButton.isSelected();
            boolean newSelected = !selected;
            if (activity instanceof MemoryAddActivity) {
                if (selector != null && !selected && selector.getSelected().size() + group.getCount() >= 100) {
                    ToastUtils.showShort(activity, StringIds.memory_limit_reached);
                    return;
                }
            }
            if (selector != null) {
                selector.setSelected(getPagerEntity(), newSelected);
            }
            selectButton.setSelected(newSelected);
        } else if (id == ResourceIds.preview_button_item_cover) {
            ImageEntity entity = getPagerEntity();
            if (entity.getPath().equals(group.getCoverPath())) {
                ToastUtils.showShort(activity, StringIds.cover_cannot_change);
                return;
            }
            // After confirmation, the current item is removed from the story in the background.
            // For ids below firstCustomStoryId the count is recomputed and posted as
            // StoryCountChangeEvent, otherwise a StoryChangeEvent is posted; the list and pager
            // are updated on the UI thread.
            BaseDialog removeDialog = new StoryRemoveDialog(activity, v -> AppExecutors.background().execute(() -> {
                Story story = (Story) group;
                int storyId = story.getId();
                if (DataManager.getInstance().removeFromStory(storyId, entity)) {
                    if (storyId < StoryConfig.firstCustomStoryId) {
                        int count = AlbumHelper.getStoryImageCount(story);
                        story.setImageCount(count);
                        MainThreadEventBus.getInstance().post(StoryCountChangeEvent.of(storyId, count));
                    } else {
                        MainThreadEventBus.getInstance().post(StoryChangeEvent.create());
                    }
                    activity.runOnUiThread(() -> {
                        // Removes by the pager's current item; an emptied list closes the preview,
                        // and at index 0 setCurrentItem is skipped before the pages are rebound.
                        entities.remove(viewPager.getCurrentItem());
                        if (entities.isEmpty()) {
                            dismiss();
                            return;
                        }
                        if (currentIndex > 0) {
                            viewPager.setCurrentItem(currentIndex, false);
                        }
                        adapter.notifyDataSetChanged();
                        refreshCurrentInfo();
                    });
                }
            }));
            removeDialog.setActions(new ViewAnchor(topBar, footer, false));
            removeDialog.show();
        }
    }

    /**
     * ViewPager2's first child is its internal RecyclerView; the holder at currentIndex rotates
     * its ScaleImageView only when that view is shown. If the pager has no child, the image goes
     * through ImageOperations.rotateImage with 90 instead.
     */
    private void rotateCurrentImage(ImageEntity entity) {
        RecyclerView recycler = (RecyclerView) viewPager.getChildAt(0);
        if (recycler != null) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(currentIndex);
            if (holder instanceof PreviewPagerAdapter.PreviewViewHolder itemHolder) {
                ScaleImageView scaleImageView = itemHolder.scaleImageView;
                if (scaleImageView != null && scaleImageView.getVisibility() == VISIBLE) {
                    scaleImageView.rotate();
                }
            }
        } else {
            ImageOperations.rotateImage(activity, entity, 90);
        }
    }

    private ImageView editButton;
    private ImageView rotateButton;
    private ImageView selectButton;

    private View navSpace;
    private boolean paused;
    private ImageView detailButton;
    private ViewGroup contentContainer;
    private ViewGroup tagContainer;
    private ImageView favoriteButton;
    /**
     * True when the last page change moved forward or stayed put, as set by PageChangeListener;
     * onDataChange uses it to pick the page shown after a removal.
     */
    private boolean scrollingFlag = true;

    /**
     * Starts the player and opens VideoPlayActivity for the current entity when auto-play is on.
     * This never happens in slideshow mode or while a slideshow runs. It also stays idle when
     * isImage() is true or the player state is 2. Errors, including an out-of-range index, are
     * only logged.
     */
    private void playVideoIfNeeded() {
        if (!autoPlayVideo || directMode) {
            return;
        }
        try {
            ImageEntity entity = entities.get(currentIndex);
            if (slideshow != null && slideshow.isPlaying() || entity.isImage() || PlayerController.getInstance().getPlayer().getState() == 2) {
                return;
            }
            // Plays from the adapter's video list starting at this entity at offset 0, then opens
            // the player activity.
            PlayerController.getInstance().play(adapter.getVideos(), entity, 0);
            VideoPlayActivity.start(activity, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, after a toast, when the exclude settings leave no item for a slideshow. With
     * GIFs excluded, an item needs isImage() true. With videos excluded, it needs canRotate false.
     * With neither setting on, every list passes, even an empty one.
     */
    public boolean isInvalidList(List<ImageEntity> list) {
        List<ImageEntity> res = new ArrayList<>();
        boolean excludeGif = AppSettings.getInstance().isSlideExcludeGif();
        boolean excludeVideo = AppSettings.getInstance().isSlideExcludeVideo();
        if (excludeGif || excludeVideo) {
            for (ImageEntity entity : list) {
                // e.g. with exclude-GIF on and every item's isImage() false, res stays empty and
                // the method returns true.
                if ((!excludeGif || entity.isImage()) && (!excludeVideo || !EntityTextHelper.canRotate(entity))) {
                    res.add(entity);
                }
            }
            if (res.isEmpty()) {
                ToastUtils.showLong(activity, StringIds.slideshow_no_items);
                return true;
            }
        }
        return false;
    }

    /**
     * Drops deleted items and keeps the same entity on screen when it survived. Lists over 150
     * items close the preview through isWithinLimit. If the current entity was deleted,
     * currentIndex keeps its old number and so points at whichever item moved into that slot.
     */
    @Subscribe
    public void onDataDelete(DataDeleteEvent event) {
        List<ImageEntity> items = event.getItems();
        if (entities == null || !isWithinLimit(items.size())) {
            return;
        }
        ImageEntity currentEntity = entities.get(currentIndex);
        if (entities.removeAll(items)) {
            if (entities.isEmpty()) {
                dismiss();
            } else {
                int position = entities.indexOf(currentEntity);
                if (position >= 0) {
                    currentIndex = position;
                }
                // At index 0 setCurrentItem is skipped and the pager keeps its position through
                // the data-set change.
                if (currentIndex > 0) {
                    viewPager.setCurrentItem(currentIndex, false);
                }
                adapter.notifyDataSetChanged();

                refreshCurrentInfo();
            }
        }
    }

    /**
     * Handles items added to the shown bucket. If the last path from RecentFileTracker is among
     * them, they move to the front and the preview jumps to index 0. Otherwise they are appended
     * when isNewestLast is set, or moved to the front while currentIndex follows the entity
     * already shown.
     */
    @Subscribe
    public void onDataInsert(DataInsertEvent event) {
        List<ImageEntity> list = event.getItems();
        boolean isTarget = group != null && !list.isEmpty() && list.get(0)
                .getBucketId() == group.getBucketId();
        ImageEntity firstEntity = null;
        if (isTarget && entities != null) {
            String firstPath = RecentFileTracker.getInstance().getLastPath();
            for (ImageEntity item : list) {
                // The last matching item wins if several share the path.
                if (item.getPath().equals(firstPath)) {
                    firstEntity = item;
                }
            }
            if (isWithinLimit(list.size())) {
                if (firstEntity != null) {
                    entities.removeAll(event.getItems());
                    // removeAll before addAll keeps items already listed from appearing twice.
                    entities.addAll(0, event.getItems());
                    currentIndex = 0;
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex, false);
                } else {
                    if (PreviewConfig.isNewestLast) {
                        entities.addAll(event.getItems());
                    } else {
                        ImageEntity currentEntity = entities.get(currentIndex);
                        entities.removeAll(event.getItems());
                        entities.addAll(0, event.getItems());
                        // e.g. the shown entity at 4 and 3 new items added in front: indexOf gives
                        // 7, so the same page stays on screen.
                        int position = entities.indexOf(currentEntity);
                        if (position >= 0) {
                            currentIndex = position;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex, false);
                }
            }
        }
        // Copied into a final local because the lambda below captures it.
        ImageEntity firstEntity1 = firstEntity;
        if (firstEntity1 != null) {
            viewPager.postDelayed(() -> activity.setPreviewEntity(firstEntity1), 500);
        }
    }

    @Subscribe
    public void onEditInsert(EntityFlagHolder event) {
        ImageEntity entity = event.getEntity();
        // In album 7 only entities in the locked or hidden bucket pass. In other groups an entity
        // from another bucket returns unless the album id is 3, 2, 6, 15, 14, 9, 8 or 17. With no
        // group every entity passes.
        if ((group != null && group.getAlbumId() == 7 ? entity.getBucketId() != DataManager.lockedBucketId && entity
                .getBucketId() != DataManager.hiddenBucketId : group != null && entity.getBucketId() != group.getBucketId()
                && group.getAlbumId() != 3 && group.getAlbumId() != 2 && group.getAlbumId() != 6
                && group.getAlbumId() != 15 && group.getAlbumId() != 14 && group.getAlbumId() != 9
                && group.getAlbumId() != 8 && group.getAlbumId() != 17)) {
            return;
        }
        // Privacy must match the album: private entities are taken only into a private album,
        // others only outside one.
        if (isPrivateAlbum) {
            if (!entity.isPrivate()) {
                return;
            }
        } else {
            if (entity.isPrivate()) {
                return;
            }
        }
        if (group != null && !TextUtils.isEmpty(group.getBucketName())) {
            entity.setBucketName(group.getBucketName());
        }
        // With isEnabled, an equal entity already listed is replaced in its slot, keeping that
        // entry's bucket name when it has one; a new one goes to the end or the front per
        // isNewestLast. Otherwise the entity is moved to currentIndex.
        if (event.isEnabled()) {
            int pos = entities.lastIndexOf(entity);
            if (pos >= 0) {
                String bucketName = entities.get(pos).getBucketName();
                if (bucketName != null && !bucketName.isEmpty()) {
                    entity.setBucketName(bucketName);
                }
            }
            entities.remove(entity);
            if (pos >= 0) {
                entities.add(pos, entity);
                currentIndex = pos;
            } else {
                if (PreviewConfig.isNewestLast) {
                    entities.add(entity);
                    currentIndex = entities.size();
                } else {
                    entities.add(0, entity);
                    currentIndex = 0;
                }
            }
        } else {
            entities.remove(entity);
            entities.add(currentIndex, entity);
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentIndex, false);
        // The activity and info bar are updated 500 ms after the pager moves.
        viewPager.postDelayed(() -> {
            activity.setPreviewEntity(entity);
            refreshCurrentInfo();
        }, 500);
    }

    /**
     * Returns true when the preview used the back press. It is swallowed while the spinner shows
     * for a busy file; a press within 500 ms of the last accepted one returns false; a playing
     * slideshow is stopped first, and the next press closes the preview.
     */
    public boolean onBackKey() {
        if (loadingView != null && loadingView.getVisibility() == VISIBLE && FileOperator.isBusy(getPagerEntity()
                .getPath())) {
            return true;
        }
        if (isDoubleTap()) {
            return false;
        }
        if (slideshow != null && slideshow.isPlaying()) {
            onSlideClosed();
            return true;
        }
        if (getVisibility() == VISIBLE) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Closes the preview and undoes showPreview. The activity is first told the final entity; the
     * exit transition runs when the activity has a transition position, otherwise onDismiss hides
     * at once. Listeners get onHideStart before and onHideEnd after the system bars, brightness,
     * screen-on flag and bar colours are restored and the bus is unregistered.
     */
    public void dismiss() {
        if (currentIndex < entities.size()) {
            notifyPageShown(entities, currentIndex);
        }
        if (transitionHelper != null && !entities.isEmpty() && activity.getTransitionPosition() >= 0) {
            transitionHelper.startExit(viewPager);
        } else {
            onDismiss();
        }
        for (ScrollCallback listener : listeners) {
            listener.onHideStart();
        }
        if (AppSettings.getInstance().isMaxBrightness()) {
            BrightnessUtils.setBrightness(activity, -1.0F);
        }
        if (activity != null) {
            handler.removeCallbacks(autoHideRunnable);
            if (popupMenu != null) {
                popupMenu.onDismiss();
            }
            try {
                MainThreadEventBus.getInstance().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (AppConfig.isTablet) {
                activity.showStatusBar();
                activity.showNavigationBar();
            } else {
                activity.showSystemBars();
            }
            BasePreviewActivity.setInPreview(false);

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ThemeColors colors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
            // AlbumImageActivity gets setLightStatusBar false; other hosts follow the theme.
            if (activity instanceof AlbumImageActivity) {
                WindowUtils.setLightStatusBar(activity, false);
            } else {
                WindowUtils.setLightStatusBar(activity, colors.isLightStatusBar());
            }
            activity.setNavigationBar(0, colors.isLightNavigation());
            // Nulled so the next show builds a fresh controller in initSlideTouch.
            slideshow = null;
            activity.refreshContent();
            StatusUtils.clear(activity.getPreviewAnchor());
        }
        for (ScrollCallback listener : listeners) {
            listener.onHideEnd();
        }
        activity.detachPreview(this);
        if (fileOperator != null) {
            fileOperator.release();
        }
    }

    /**
     * Sets brightness to -1 while the preview is visible and max brightness is on;
     * restoreBrightness sets 1.0 again.
     */
    public void resetBrightness() {
        if (getVisibility() == VISIBLE && AppSettings.getInstance().isMaxBrightness()) {
            BrightnessUtils.setBrightness(activity, -1.0F);
        }
    }

    /**
     * Makes the preview visible and sets its window state: dark status and navigation styling,
     * optional full brightness, the auto-hide timer outside slideshow mode, and event-bus
     * registration. Clearing paused lets the idle timer start a slideshow again. Listeners get
     * onShowStart before and onShowEnd after.
     */
    protected void showPreview() {
        if (transitionHelper != null) {
            transitionHelper.startEnter(findViewById(ResourceIds.activity_media_preview), viewPager);
        }
        for (ScrollCallback listener : listeners) {
            listener.onShowStart();
        }
        setVisibility(View.VISIBLE);

        paused = false;
        WindowUtils.setLightStatusBar(activity, false);
        activity.setNavigationBar(0, false);
        if (AppSettings.getInstance().isMaxBrightness()) {
            BrightnessUtils.setBrightness(activity, 1.0F);
        }
        activity.attachPreview(this);
        if (!directMode) {
            scheduleAutoHide();
        }
        if (activity instanceof SearchActivity) {
            requestFocus();
            KeyboardUtils.showKeyboard(this, activity);
        }
        try {
            MainThreadEventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (ScrollCallback listener : listeners) {
            listener.onShowEnd();
        }
    }

    private ViewGroup infoBar;
    private boolean isShowing;
    private TextView nameText;
    private TextView dateText;
    private TextView timeText;
    private TextView locationText;
    private final ArrayList<ScrollCallback> listeners = new ArrayList<>();

    private View coverView;
    private View topBar;
    private View footer;
    private final View statusBar;
    private View altInfoView;

    /**
     * Duplicates are ignored, so each listener is called once per show or hide phase.
     */
    public void addListener(ScrollCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onSlideRelease() {
    }

    /**
     * Undoes only hideBottomBars; bars hidden by other paths stay as they are.
     */
    public void restoreBars() {
        if (bottomHidden) {
            bottomHidden = false;
            topBar.setVisibility(VISIBLE);
            footer.setVisibility(VISIBLE);
        }
    }

    public void hideBottomBars() {
        bottomHidden = true;
        topBar.setVisibility(INVISIBLE);
        footer.setVisibility(INVISIBLE);
    }

    /**
     * In private albums the bars stay visible now, but controlsHidden still makes them GONE on the
     * next loss of focus.
     */
    public void hideBarsTemporarily() {
        controlsHidden = true;
        if (!isPrivateAlbum) {
            topBar.setVisibility(INVISIBLE);
            footer.setVisibility(INVISIBLE);
        }
    }

    /**
     * Dispatches popup menu choices on the current pager entity; menuProvider decides which ids
     * can appear.
     */
    @Override
    public void onMenuItemClick(MenuItem menuItem, View view) {
        if (menuItem.getItemId() == StringIds.share) {
            ArrayList<ImageEntity> list = new ArrayList<>();
            list.add(getPagerEntity());
            ImageOperations.shareImagesWithCallback(activity, list, new ViewAnchor(topBar, footer, false));
        } else if (menuItem.getItemId() == StringIds.copy_to_album) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getPagerEntity());
            MoveToAlbumActivity.launch(activity, list, true);
        } else if (menuItem.getItemId() == StringIds.move_to_album) {
            ImageEntity entity = getPagerEntity();
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            if (entity.isPrivate()) {
                MoveToPrivacyAlbumActivity.start(activity, list);
            } else {
                MoveToAlbumActivity.launch(activity, list, false);
            }
        } else if (menuItem.getItemId() == StringIds.start_slideshow) {
            startSlideshow();
        } else if (menuItem.getItemId() == StringIds.rename) {
            ImageEntity entity = getPagerEntity();
            ViewAnchor viewAnchor = new ViewAnchor(topBar, footer, false);
            viewAnchor.setAnimated(false);
            activity.showImageNameDialog(entity, viewAnchor, result -> refreshCurrentInfo());
        } else if (menuItem.getItemId() == StringIds.rename_all || menuItem.getItemId() == StringIds.rename_selected) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getPagerEntity());
            ViewAnchor viewAnchor = new ViewAnchor(topBar, footer, false);
            activity.showRenameImagesDialog(list, menuItem.getItemId() == StringIds.rename_all, null,
                    viewAnchor);
        } else if (menuItem.getItemId() == StringIds.set_as_wallpaper) {
            ImageOperations.setAsWallpaperWithMiui(activity, getPagerEntity(), new ViewAnchor(topBar, footer, false));
        } else if (menuItem.getItemId() == StringIds.share_image) {
            ImageOperations.shareImageBitmap(activity, getPagerEntity());
        } else if (menuItem.getItemId() == StringIds.open_with) {
            // Bars are hidden before the picture goes to another app; onPageSelectedBar brings
            // them back through restoreBars.
            hideBottomBars();
            ImageOperations.viewImage(activity, getPagerEntity());
        } else if (menuItem.getItemId() == StringIds.restore) {
            final List<ImageEntity> list = new ArrayList<>(1);
            list.add(getPagerEntity());
            // Runs renameAll in the background; on success it toasts a count of 1 and posts
            // AlbumChangeEvent, which this view's onPrivacyChange handles by removing the current
            // item.
            AppExecutors.background().execute(() -> {
                if (BucketRepository.getInstance().renameAll(list, "")) {
                    activity.runOnUiThread(() -> {
                        ToastUtils.showText(activity, activity.getString(StringIds.restore_count, 1));
                        MainThreadEventBus.getInstance().post(new AlbumChangeEvent());
                    });
                }
            });
        } else if (menuItem.getItemId() == StringIds.move_to_private_album) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getPagerEntity());
            MoveToPrivacyAlbumActivity.start(activity, list);
        } else if (menuItem.getItemId() == StringIds.details) {
            if (isPrivateAlbum) {
                DetailPrivacyActivity.start(activity, getPagerEntity());
            } else {
                DetailLabelActivity.start(activity, getPagerEntity());
            }
        } else if (menuItem.getItemId() == StringIds.hide_file_name) {
            // Saves the setting, then swaps the name and alternative info views.
            AppSettings.getInstance().setDisplayFileName(false);
            updateTitleVisibility();
        } else if (menuItem.getItemId() == StringIds.show_file_name) {
            AppSettings.getInstance().setDisplayFileName(true);
            updateTitleVisibility();
        }
    }

    /**
     * True for a call within 500 ms of the last accepted one; only accepted calls update
     * lastToggleTime, so calls at 0, 300 and 600 ms return false, true, false.
     */
    public boolean isDoubleTap() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastToggleTime) < 500) {
            return true;
        }
        lastToggleTime = now;
        return false;
    }

    public void removeListener(ScrollCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Toggles the controls: shows them when the info bar is hidden, hides them when it is visible
     * and the window has focus. Does nothing while PrivacyState blocks.
     */
    public void onResumeView() {
        if (!PrivacyState.isBlocked()) {
            if (infoBar.getVisibility() != VISIBLE) {
                showBars();
            } else if (hasWindowFocus()) {
                hideControls();
            }
        }
    }

    /**
     * Resumes the edit deferred in onClick after all-files access was requested: 2006 for the edit
     * button, 2007 for the video path of the duplicate button.
     */
    public void onActivityResultCode(int resultCode) {
        if (viewPager != null) {
            if (resultCode == 2006) {
                ImageOperations.editWithExternalApp(activity, entities.get(viewPager.getCurrentItem()));
            } else if (resultCode == 2007) {
                ImageOperations.editImage(activity, getPagerEntity());
            }
        }
    }

    public int getPosition() {
        return currentIndex;
    }

    /**
     * Returns the pager's entity and, as a side effect, syncs currentIndex to the pager, clamped
     * into range; e.g. pager item 9 with 7 entities gives index 6. An empty list yields a new
     * ImageEntity instead of null.
     */
    private ImageEntity getPagerEntity() {
        if (entities == null || entities.isEmpty()) {
            return new ImageEntity();
        }
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entities.size()) {
            currentIndex = entities.size() - 1;
        }
        return entities.get(currentIndex);
    }

    public GroupEntity getGroup() {
        return group;
    }

    /**
     * Returns the live list rather than a copy; changes made through it reach the pages only after
     * an adapter notify.
     */
    public ArrayList<ImageEntity> getEntities() {
        return entities;
    }

    /**
     * Last step of closing, also called directly by dismiss: clearing isShowing lets bindData
     * accept the next show, then the view is hidden and the slide-up layout reset.
     */
    @Override
    public void onDismiss() {
        isShowing = false;
        setVisibility(GONE);
        if (slideUpLayout != null) {
            slideUpLayout.reset();
        }
    }

    @Override
    public void onShow() {
        if (slideUpLayout != null) {
            slideUpLayout.show();
        }
    }

    @Override
    public void onSlideStart() {
    }

    /**
     * While the loading view is visible or missing, the drag is cancelled instead of closing the
     * preview.
     */
    @Override
    public void onBack() {
        if (loadingView == null || loadingView.getVisibility() == VISIBLE) {
            slideUpLayout.cancelDrag();
        } else {
            dismiss();
        }
    }

    /**
     * Protected items also open the privacy detail screen, whereas the detail button checks only
     * isPrivateAlbum.
     */
    @Override
    public void onInfoClick() {
        if (isPrivateAlbum || isLocked) {
            DetailPrivacyActivity.start(activity, getPagerEntity());
        } else {
            DetailLabelActivity.start(activity, getPagerEntity());
        }
    }

    /**
     * Phones pad the content container's bottom by the navigation-bar inset; tablets ignore it.
     */
    @Override
    public void onNavBarInset(int inset) {
        if (!AppConfig.isTablet && contentContainer != null) {
            contentContainer.setPadding(0, 0, 0, inset);
        }
    }

    /**
     * Every touch restarts the auto-hide timer; an exception from child dispatch is caught and the
     * event reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scheduleAutoHide();
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * While visible, reapplies the system-bar rules for the new orientation only if the controls
     * are showing. The posted check runs after the new layout; a false beginFakeDrag skips the
     * drag. A running slideshow relayouts in any case.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (activity != null && getVisibility() == VISIBLE) {
            isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            navSpace.setVisibility(isLandscape ? GONE : VISIBLE);
            if (infoBar.getVisibility() == VISIBLE) {
                if (AppConfig.isTablet) {
                    if (isLandscape) {
                        activity.hideStatusBar();
                    } else {
                        activity.showStatusBar();
                    }
                } else if (isLandscape) {
                    activity.hideStatusBar();
                    activity.showNavigationBar();
                } else {
                    activity.showSystemBars();
                }
            }
            updateStatusBarVisibility();
            viewPager.post(() -> {
                // short fake drag on the last page after a rotation
                if (viewPager.getCurrentItem() == adapter.getItemCount() - 1 && viewPager.beginFakeDrag()) {
                    viewPager.fakeDragBy(-100.0F);
                    viewPager.endFakeDrag();
                }
            });
        }
        if (slideshow != null && slideshow.isPlaying()) {
            slideshow.refreshLayout();
        }
    }

    /**
     * Last menu opened from the more button; dismiss calls its onDismiss.
     */
    private TaskManager popupMenu;

    /**
     * On gaining focus, tablets hide navigation, top bar and footer return unless a dialog is on
     * top, and auto-hide is re-armed when a slideshow exists but is stopped. On losing focus,
     * tablets show navigation unless the top dialog is PreviewMenuDialog, bars hidden by
     * hideBarsTemporarily go GONE, and auto-hide is cancelled.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (getVisibility() == VISIBLE && AppConfig.isTablet) {
                activity.hideNavigationBar();
            }
            if (getVisibility() == VISIBLE && activity != null) {
                BasePreviewActivity baseActivity = activity;
                BaseDialog baseDialog = baseActivity.getTopDialog();
                if (topBar != null && baseDialog == null) {
                    topBar.setVisibility(VISIBLE);
                    footer.setVisibility(VISIBLE);
                }
            }
            if (slideshow != null && !slideshow.isPlaying()) {
                scheduleAutoHide();
            }
        } else {
            if (getVisibility() == VISIBLE && activity != null) {
                BasePreviewActivity baseActivity = activity;
                BaseDialog baseDialog = baseActivity.getTopDialog();
                if (AppConfig.isTablet && !(baseDialog instanceof PreviewMenuDialog)) {
                    activity.showNavigationBar();
                }
                if (controlsHidden) {
                    controlsHidden = false;
                    if (topBar != null) {
                        topBar.setVisibility(GONE);
                        footer.setVisibility(GONE);
                    }
                }
                handler.removeCallbacks(autoHideRunnable);
            }
        }
    }

    /**
     * Reapplies full brightness when enabled and brings back bars hidden by hideBottomBars.
     */
    public void onPageSelectedBar() {
        if (getVisibility() == VISIBLE && AppSettings.getInstance().isMaxBrightness()) {
            BrightnessUtils.setBrightness(activity, 1.0F);
        }
        restoreBars();
    }

    public void show(BasePreviewActivity activity, List<ImageEntity> list, int position, GroupEntity group) {
        bindData(activity, list, position, null, group, false);
    }

    public void showForSelection(BasePreviewActivity activity, List<ImageEntity> list, int position, ImageSelection selection,
                                 GroupEntity group) {
        bindData(activity, list, position, selection, group, false);
    }

    /**
     * Opens in slideshow mode; e.g. with order 3, 12 items start at index 11, and an empty list
     * starts at 0. activity is set before isInvalidList because its toast uses it, and a list with
     * nothing to show is never bound.
     */
    public void showSlideshow(BasePreviewActivity activity, List<ImageEntity> list, GroupEntity group) {
        // order 3 starts the slideshow from the last item
        int position = AppSettings.getInstance().getSlideshowOrder() == 3 && !list.isEmpty() ? list.size() - 1 : 0;
        this.activity = activity;
        if (isInvalidList(list)) {
            return;
        }
        bindData(activity, list, position, null, group, true);
    }

    /**
     * Opens the plain preview of the album's list at position (BasePreviewActivity.openPreview).
     */
    public void showInGroup(BasePreviewActivity activity, List<ImageEntity> list, int position, GroupEntity group) {
        show(activity, list, position, group);
    }

    /**
     * Plays the album's list as a slideshow (BasePreviewActivity.openPreviewList).
     */
    public void showFromAlbum(BasePreviewActivity activity, List<ImageEntity> list, GroupEntity group) {
        showSlideshow(activity, list, group);
    }

    /**
     * Undoes resetBrightness when the screen comes back, and brings back the bars hidden before
     * handing the picture to another app.
     */
    public void restoreBrightness() {
        onPageSelectedBar();
    }

    /**
     * A tap on the picture shows or hides the controls.
     */
    public void toggleBars() {
        onResumeView();
    }

    /**
     * Same as onBackKey: true when the preview took the back press.
     */
    public boolean handleBackPressed() {
        return onBackKey();
    }

        /**
         * Builds the menu for the current entity each time it opens. Rename, move and copy need a
         * non-private item, and share also an unrestricted image; wallpaper and share-image need
         * an unrestricted image in any case. Private items get move-to-private-album without an
         * album name, else move and restore; slideshow, the file-name toggle and open-with always
         * appear.
         */
        private final MenuProvider menuProvider = new MenuProvider() {
            @Override
            public List<MenuItem> getMenuItems() {
                ImageEntity entity = getPagerEntity();
                List<MenuItem> menuItems = new ArrayList<>();
                if (!entity.isPrivate()) {
                    if (entity.isImage() && !EntityTextHelper.isRestricted(entity)) {
                        menuItems.add(MenuItem.create(StringIds.share));
                    }
                    menuItems.add(MenuItem.create(StringIds.rename));
                }
                if (entity.isImage() && !EntityTextHelper.isRestricted(entity)) {
                    menuItems.add(MenuItem.create(StringIds.set_as_wallpaper));
                }
                menuItems.add(MenuItem.create(StringIds.start_slideshow));
                if (!entity.isPrivate()) {
                    menuItems.add(MenuItem.create(StringIds.move_to_album));
                    menuItems.add(MenuItem.create(StringIds.copy_to_album));
                }
                if (entity.isPrivate()) {
                    if (TextUtils.isEmpty(entity.getAlbumName())) {
                        menuItems.add(MenuItem.create(StringIds.move_to_private_album));
                    } else {
                        menuItems.add(MenuItem.create(StringIds.move_to_album));
                        menuItems.add(MenuItem.create(StringIds.restore));
                    }
                }
                if (AppSettings.getInstance().isDisplayFileName()) {
                    menuItems.add(MenuItem.create(StringIds.hide_file_name));
                } else {
                    menuItems.add(MenuItem.create(StringIds.show_file_name));
                }
                menuItems.add(MenuItem.create(StringIds.open_with));
                if (entity.isImage() && !EntityTextHelper.isRestricted(entity)) {
                    menuItems.add(MenuItem.create(StringIds.share_image));
                }
                return menuItems;
            }
        };

    /**
     * Copies the playing entity's subtitle path to its entry in the list; the path match ignores
     * case, and an entity not in the list is skipped.
     */
    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        ImageEntity entity = PlayerController.getInstance().getPlayingEntity();
        int index = entities.indexOf(entity);
        if (index > -1 && entities.get(index).getPath().equalsIgnoreCase(entity.getPath())) {
            entities.get(index).setSubtitlePath(entity.getSubtitlePath());
        }
    }

    /**
     * Same update as onSubtitleDownloadResult, run when the subtitle changes.
     */
    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleEvent event) {
        ImageEntity entity = PlayerController.getInstance().getPlayingEntity();
        int index = entities.indexOf(entity);
        if (index > -1 && entities.get(index).getPath().equalsIgnoreCase(entity.getPath())) {
            entities.get(index).setSubtitlePath(entity.getSubtitlePath());
        }
    }

    /**
     * Only an unlocked private album opens the lock screen; onCancelLock closes such a preview.
     */
    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        if (isPrivateAlbum && !isLocked) {
            LockActivity.start(activity);
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        if (isPrivateAlbum && !isLocked) {
            dismiss();
        }
    }

    /**
     * Acts on codes in event.index: 3 is ignored, 1 refreshes the info, and 8, 10, 7, 6, plus 4
     * with a group and 1 in album 2, remove the current page. Code 5 without a group inserts the
     * event's entity.
     */
    @Subscribe
    public void onDataChange(IndexedEntity event) {
        if (event.index == 3) {
            return;
        }
        if (event.index == 1) {
            refreshCurrentInfo();
        }

        if (event.index == 8 || event.index == 10 || event.index == 7 || event.index == 6
                || (event.index == 4 && group != null)
                || (event.index == 1 && group != null && group.getAlbumId() == 2)) {

            // Removal is skipped for code 4 in albums 2, 6, 3 or 8 and for code 7 outside private
            // albums, but the empty check and pager refresh below still run.
            if ((event.index != 4 || group.getAlbumId() != 2 && group.getAlbumId() != 6
                    && group.getAlbumId() != 3 && group.getAlbumId() != 8)
                    && (event.index != 7 || isPrivateAlbum)) {
                int position = viewPager.getCurrentItem();
                if (!entities.isEmpty()) {
                    if (position >= 0 && position < entities.size()) {
                        entities.remove(position);
                    }
                }
            }
            if (entities.isEmpty()) {
                if (group == null) {
                    MainThreadEventBus.getInstance().post(new ExitAlbumEvent());
                }
                dismiss();
                return;
            }
            // After a removal, a forward move keeps currentIndex, which now holds the next item; a
            // backward move steps back one, e.g. 5 becomes 4.
            if (currentIndex > 0) {
                viewPager.setCurrentItem(scrollingFlag ? currentIndex: Math.max(currentIndex - 1, 0), false);
            }
            adapter.notifyDataSetChanged();
            refreshCurrentInfo();

            // The status bar then follows orientation again.
            if (isLandscape) {
                activity.hideStatusBar();
            } else {
                activity.showStatusBar();
            }
        }

        // for add
        ImageEntity entity = event.getEntity();
        // Clamps currentIndex into 0..size, inserts there and moves past it, so the entity already
        // shown stays on screen; e.g. index 3 inserts at 3 and becomes 4.
        if (event.index == 5 && group == null && entity != null) {
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            if (currentIndex > entities.size()) {
                currentIndex = entities.size();
            }
            entities.add(currentIndex, entity);
            currentIndex += 1;
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * Appends the results when isNewestLast is set; otherwise prepends them and shifts
     * currentIndex by their count, e.g. 3 items move index 2 to 5, keeping the same page.
     */
    @Subscribe
    public void onSearchInsert(ItemListHolder event) {
        if (entities != null && event.getItems() != null && !event.getItems().isEmpty()) {
            if (PreviewConfig.isNewestLast) {
                entities.addAll(event.getItems());
            } else {
                entities.addAll(0, event.getItems());
                currentIndex += event.getItems().size();
            }
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * Applies a rename only to the shown entity, matched by id.
     */
    @Subscribe
    public void onImageInfoChange(ImageEntityHolder event) {
        ImageEntity entity = getPagerEntity();
        ImageEntity editEntity = event.getEntity();
        if (entity.getId() == editEntity.getId()) {
            entity.setFileName(editEntity.getFileName());
            entity.setPath(editEntity.getPath());
            refreshCurrentInfo();
        }
    }

    /**
     * Any AlbumChangeEvent removes the pager's current item; an emptied list closes the preview.
     */
    @Subscribe
    public void onPrivacyChange(AlbumChangeEvent event) {
        if (!entities.isEmpty()) {
            entities.remove(viewPager.getCurrentItem());
        }
        if (entities.size() == 0) {
            dismiss();
            return;
        }
        if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        adapter.notifyDataSetChanged();
        refreshCurrentInfo();
    }

    /**
     * Rebinds only the current page, and only when canRotate is true for its entity.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        ImageEntity entity = getPagerEntity();
        if (entity == null || EntityTextHelper.canRotate(entity)) {
            if (adapter != null) {
                adapter.notifyItemChanged(currentIndex);
            }
        }
    }

    @Subscribe
    public void onEditDataInSync(EditSyncEvent event) {
    }

    /**
     * Both refresh events reload the activity content and rebind every page; they are ignored
     * before the first setupPager creates the adapter.
     */
    @Subscribe
    public void onPreviewRefresh(PreviewRefreshEvent event) {
        if (adapter != null) {
            activity.refreshContent();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPreviewRefresh(SlideshowRefreshEvent event) {
        if (adapter != null) {
            activity.refreshContent();
            adapter.notifyDataSetChanged();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Accessors (Lambda / Runnable / Inner class 跨类访问桥接)
    ///////////////////////////////////////////////////////////////////////////

    static boolean isPaused(PreviewLayout layout) {
        return layout.paused;
    }

    static boolean isShowingStatic(PreviewLayout layout) {
        return layout.isShowing;
    }

    static BasePreviewActivity getActivity(PreviewLayout layout) {
        return layout.activity;
    }

    static void setPaused(PreviewLayout layout, boolean value) {
        layout.paused = value;
    }

    static PreviewPagerAdapter getAdapter(PreviewLayout layout) {
        return layout.adapter;
    }

    static int getCurrentIndex(PreviewLayout layout) {
        return layout.currentIndex;
    }

    static ArrayList<ImageEntity> getEntityList(PreviewLayout layout) {
        return layout.entities;
    }

    static FileOperator getFileOperator(PreviewLayout layout) {
        return layout.fileOperator;
    }

    static SlideshowController getSlideHelper(PreviewLayout layout) {
        return layout.slideshow;
    }

    static ViewPager2 getViewPager(PreviewLayout layout) {
        return layout.viewPager;
    }

    static void setScrollingForward(PreviewLayout layout, boolean value) {
        layout.scrollingFlag = value;
    }

    /**
     * Changes only the field; the pager is not moved, since PageChangeListener calls it after the
     * pager has already changed.
     */
    static void setCurrentIndex(PreviewLayout layout, int index) {
        layout.currentIndex = index;
    }

    static void refreshInfo(PreviewLayout layout) {
        layout.refreshCurrentInfo();
    }

    static ImageEntity getEntityAtIndex(PreviewLayout layout) {
        return layout.findCurrentEntity();
    }

    /**
     * Unlike getEntityAtIndex, this syncs currentIndex from the pager before returning.
     */
    static ImageEntity getPagerEntityStatic(PreviewLayout layout) {
        return layout.getPagerEntity();
    }

    static void autoPlay(PreviewLayout layout) {
        layout.playVideoIfNeeded();
    }

    static void showEntityAt(PreviewLayout layout, List<ImageEntity> list, int position) {
        layout.notifyPageShown(list, position);
    }

    static void startSlideshowFromTimer(PreviewLayout layout) {
        layout.startSlideshow();
    }

}
