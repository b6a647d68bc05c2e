/*
 * Plays a story as a full-screen slideshow with music. initViews reads the Story from the intent
 * or from saved state, wires the pager, the thumbnail strip, the bottom-sheet grid and the
 * buttons, then starts a background load. loadInBackground queries the story's images, sorted by
 * date added, along with its music config. onDataLoaded then puts the images into the shared
 * entities list, hands that list to the three adapters and the AutoScroller, and starts playback.
 * The flags paused, userPaused, permissionPending, playFinished and sheetState are shared by the
 * lifecycle callbacks, click handlers and sheet listener to decide whether slides advance and
 * music resumes. Bus events trigger reloads, some only while the auto scroller is not running.
 */
package com.prisario.gallery.activity;

import app.gallery.db.DataManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.model.MainThreadEventBus;
import app.model.EmptyHolderNinth;
import app.model.EmptyHolderTenth;
import app.model.EmptyHolderTwelfth;
import app.model.IndexedEntity;
import app.model.IntRange;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.behavior.BottomViewBehavior;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.recyclerview.layoutmanager.GalleryLayoutManager;
import com.prisario.gallery.view.viewpager.MyViewPager;

import app.music2.StoryMusicPlayer;

import display.ImmersiveUtil;
import media.MusicSession;
import player.PlayerController;

import util.DensityUtil;
import util.ScreenUtils;
import util.WindowUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gallery.adapter.ImageListAdapter;
import app.gallery.adapter.ImagePreviewAdapter;
import app.gallery.adapter.MemoryPreviewAdapter;

import app.dialog.RenameDialog;
import app.dialog.TipDialog;
import app.dialog.DialogHelper;

import app.album.ImageSelection;
import app.album.ToolSettings;

import app.story.AutoScroller;
import app.story.MemoryPreviewPanel;
import app.story.MusicPlaylist;

import app.gallery.ImageOperations;
import app.gallery.ImageUriHelper;
import app.gallery.TextFormatter;
import app.gallery.PrivacyState;

import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.StringIds;
import res.ViewIds;

import executor.AppExecutors;
import app.music.MusicConfig;
import prefs.MusicSettings;
import app.analytics.Analytics;
import alert.CommonDialog;
import app.subtitle.SubtitleTaskManager;
import permission.PermissionUtils;
import permission.PermissionRequest;
import menu.MenuItem;
import menu.MoreMenuPopup;
import menu.MusicMenuPopup;
import menu.TaskManager;

/**
 * Serves as its own click listener, as the listener of the menu popups it creates with itself as
 * argument, and as the StoryMusicPlayer callback for play-state and readiness.
 */
public class MemoryPreviewActivity extends BaseGalleryActivity implements View.OnClickListener, TaskManager.TaskListener, StoryMusicPlayer.PlayerCallback {



    /**
     * Holds ImageEntity items, cast back in onPageSelected and onDataLoaded; the same instance is
     * handed to every adapter, the auto scroller, the select dialog and the delete write.
     */
    private final List entities=new ArrayList();

    public MemoryPreviewActivity() {
        // Kept as a field so the same instance is posted with postDelayed in initViews.
        this.hideTipRunnable = () -> this.tipView.setVisibility(View.GONE);
        this.firstLoad = true;
        this.insetLeft = 0;
        this.insetTop = 0;
        this.insetRight = 0;
        this.insetBottom = 0;
        // Starts at 4, the value on which the sheet listener and restartSlideshow resume slides,
        // so refreshPlayback does not treat the sheet as being in state 3 before the listener
        // first reports.
        this.sheetState = 4;
        this.playFinished = false;
        this.permissionPending = false;
    }

    /**
     * Created near the end of initViews; the lifecycle, configuration and bus handlers null-check
     * it before use.
     */
    private AutoScroller autoPlayer;

    private MemoryPreviewPanel controlsView;
    private ImageView playButton;

    private GalleryLayoutManager thumbLayoutManager;

    private StoryMusicPlayer musicPlayer;

    private TextView dateView;
    private MyViewPager viewPager;

    private MemoryPreviewAdapter pagerAdapter;

    private Story story;

    /**
     * Kept by onPageSelected and by grid clicks; restartSlideshow returns the rebuilt pager to it
     * and the configuration-change rebuild reselects it in the strip.
     */
    private int currentIndex;

    private ImageListAdapter previewAdapter;
    private RecyclerView thumbList;

    /**
     * Set by onPlayFinished, cleared whenever playback restarts, and restored from saved state in
     * initViews.
     */
    boolean playFinished;

    /**
     * True between onPause and onResume; it blocks resumeMusic and makes refreshPlayback pause the
     * scroller right after starting it.
     */
    private boolean paused;
    /**
     * Set only by the play button, so lifecycle and data-load resumes never restart music the user
     * stopped until they tap play again.
     */
    private boolean userPaused;
    /**
     * True only while the permission rationale dialog is showing; onResume, onDataLoaded and the
     * configuration-change rebuild skip resuming while it is set.
     */
    private boolean permissionPending;
    private ImagePreviewAdapter thumbAdapter;
    private BottomViewBehavior bottomBehavior;

    /**
     * Last popups opened from onClick, kept so onPlayFinished can dismiss whichever is still open.
     */
    private TaskManager musicMenu;
    private TaskManager moreMenu;

    private View tipView;
    private final Runnable hideTipRunnable;
    /**
     * Lets onDataLoaded show the tip once per fresh launch; initViews sets it false on a restored
     * instance so a recreation does not show it again.
     */
    private boolean firstLoad;

    private View controlsContainer;
    private View paddingView;

    /**
     * Last system window insets applied; the insets listener compares all four against these and
     * re-pads only when one changed.
     */
    private int insetLeft;
    private int insetTop;
    private int insetRight;
    private int insetBottom;
    /**
     * Latest state reported by the bottom-sheet listener; onClick ignores every button while it is
     * 3, and refreshPlayback keeps slides paused in that state.
     */
    private int sheetState;

    /**
     * Releases the current player before storing the new path, so playStory starts the new music
     * rather than resuming the old one. Persisting the story and posting EmptyHolderTwelfth run on
     * the background executor; that event also reaches this activity's own handler.
     */
    private void applyMusic(String musicPath) {
        musicPlayer.release();
        story.setMusicPath(musicPath);
        musicPlayer.playStory(story);
        AppExecutors.getBackgroundExecutor().execute(() -> {
            DataManager.getInstance().updateStory(story);
            MainThreadEventBus.getInstance().post(EmptyHolderTwelfth.create());
        });
    }

    /**
     * The container becomes INVISIBLE rather than GONE, so it keeps its layout space, while the
     * end panel is removed entirely.
     */
    private void hideControls() {
        enterImmersiveMode();
        controlsContainer.setVisibility(View.INVISIBLE);
        controlsView.setContainerVisibility(View.GONE);
    }

    /**
     * Builds a new adapter on every call instead of updating the old one; onDataLoaded and
     * restartSlideshow both depend on this to show the current entities.
     */
    private void setupPagerAdapter() {
        pagerAdapter = new MemoryPreviewAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setItems(entities);
    }

    /**
     * The Story travels as a parcelable extra under the same key that initViews reads and that
     * onSaveInstanceState writes.
     */
    public static void start(BaseActivity activity, Story story) {
        Intent intent = new Intent(activity, MemoryPreviewActivity.class);
        intent.putExtra("STORY_PREVIEW_GROUP", story);
        activity.startActivity(intent);
    }


    /**
     * All four guards must pass: no user pause, a player exists, the activity is in the
     * foreground, and playback has not finished. Audio focus is requested before resuming.
     */
    private void resumeMusic() {
        if (!userPaused && musicPlayer != null && !paused && !playFinished) {
            MusicSession.getInstance().requestFocus();
            musicPlayer.resumePlayback();
        }
    }

    /**
     * Starts the scroller and clears the finish flag first. If the sheet is in state 3 or the
     * activity is paused, the scroller is paused straight away and music is not started, so
     * playStory only runs when slides actually advance.
     */
    private void refreshPlayback() {
        playFinished = false;
        autoPlayer.start();
        if (sheetState == 3 || paused) {
            autoPlayer.pause();
            return;
        }
        if (musicPlayer != null) {
            musicPlayer.playStory(story);
        }
    }

    /**
     * Rebuilds the pager, jumps to currentIndex without animation, and resumes slides only when
     * the sheet reports state 4.
     */
    private void restartSlideshow() {
        setupPagerAdapter();
        viewPager.setCurrentItem(currentIndex, false);
        if (bottomBehavior.getState() == 4) {
            autoPlayer.resume();
        }
    }

    /**
     * Acts only while the end panel is GONE, so a tap while the finish panel shows does not bring
     * back the top controls.
     */
    private void showControls() {
        if (controlsView.getVisibility() == View.GONE) {
            exitImmersiveFully();
            controlsContainer.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Reached from AutoScroller at the last slide, and from initViews when the restored state says
     * playback had finished. It shows the end panel, locks the sheet, and dismisses any open
     * popup. The flag is set last.
     */
    private void onPlayFinished() {
        if (musicPlayer != null) {
            musicPlayer.pausePlayback();
        }
        exitImmersiveFully();
        tipView.setVisibility(View.GONE);
        controlsView.setContainerVisibility(View.VISIBLE);
        controlsContainer.setVisibility(View.INVISIBLE);
        // The sheet stays locked until changeStory or resetToStart makes it draggable again.
        bottomBehavior.setDraggable(false);
        if (moreMenu != null) {
            moreMenu.onDismiss();
        }
        if (musicMenu != null) {
            musicMenu.onDismiss();
        }
        // The flag is set only after the popups are dismissed, so the guard in resumeMusic takes
        // effect once the end panel is fully in place.
        playFinished = true;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        // keep the screen on while the story plays
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A fresh launch reads the Story from the extra written by start; a recreated instance
        // reads it, and the finish flag, from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            this.story = getIntent().getParcelableExtra("STORY_PREVIEW_GROUP");
            this.playFinished = false;
            this.firstLoad = true;
        } else {
            this.story = savedInstanceState.getParcelable("STORY_PREVIEW_GROUP");
            this.playFinished = savedInstanceState.getBoolean("STORY_PLAY_FINISH");
            this.firstLoad = false;
        }

        controlsView = new MemoryPreviewPanel(this);
        controlsView.bind(root);
        tipView = root.findViewById(ViewIds.ly_tip);
        ((TextView) root.findViewById(ViewIds.memory_preview_title)).setText(story.getBucketName());
        ((TextView) root.findViewById(ViewIds.memory_preview_subtitle)).setText(story.getStoryTime());
        root.findViewById(ViewIds.preview_toggle_controls).setOnClickListener(this);
        controlsContainer = root.findViewById(ViewIds.memory_preview_ly_button);
        paddingView = findViewById(ViewIds.memory_manager_padding_view);
        this.dateView = root.findViewById(ViewIds.date_view);
        this.viewPager = root.findViewById(ViewIds.store_view_pager);
        // Keeps currentIndex, the date label and the strip selection in step with the pager. Each
        // position indexes entities, which is the list the pager adapter was given.
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                ImageEntity entity = (ImageEntity) entities.get(position);
                dateView.setText(TextFormatter.formatDate(entity.getDateTaken()));
                thumbLayoutManager.selectPosition(position);
            }
        });
        this.thumbList = root.findViewById(ViewIds.thumb_recycler_view);
        this.thumbList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 2.0f)));
        this.thumbLayoutManager = new GalleryLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // The layout manager's item click and the adapter callback both move the pager without
        // animation; onPageSelected then syncs the strip back.
        this.thumbLayoutManager.setOnItemClickListener((view, position) -> viewPager.setCurrentItem(position, false));
        this.thumbList.setLayoutManager(this.thumbLayoutManager);
        this.previewAdapter = new ImageListAdapter(this, position -> viewPager.setCurrentItem(position, false));
        this.thumbList.setAdapter(this.previewAdapter);
        WindowUtils.setTopInset(findViewById(ViewIds.privacy_title_padding_view));
        // The behavior comes from the sheet container's CoordinatorLayout params and may be null,
        // so each later use checks it.
        BottomViewBehavior behavior = (BottomViewBehavior) ((CoordinatorLayout.LayoutParams) root.findViewById(ViewIds.memory_report_sheet_container).getLayoutParams()).getBehavior();
        this.bottomBehavior = behavior;
        if (behavior != null) {
            // State 1 pauses slides; state 4 re-enters immersive mode, restores the translucent
            // navigation bar and resumes slides; state 3 sets a white navigation bar and leaves
            // immersive mode.
            this.bottomBehavior.setStateListener(state -> {
                this.sheetState = state;
                if (state == 1) {
                    autoPlayer.pause();
                } else if (state == 4) {
                    enterImmersiveMode();
                    setNavigationBar(1291845632, false);
                    autoPlayer.resume();
                } else if (state == 3) {
                    setNavigationBar(Color.WHITE, true);
                    exitImmersiveFully();
                }
            });
        }
        RecyclerView bottomList = root.findViewById(ViewIds.bottom_report_recycler_view);
        // The grid's column count is read from ToolSettings each time the view is built.
        bottomList.setLayoutManager(new GridLayoutManager(this, ToolSettings.getInstance().getEffectiveCount()));
        bottomList.addItemDecoration(new SpaceItemDecoration(2));
        // A grid tap always collapses the sheet; only a non-negative index moves playback to that
        // image and rebuilds the pager there.
        this.thumbAdapter = new ImagePreviewAdapter(this, index -> {
            BottomViewBehavior sheetBehavior = this.bottomBehavior;
            if (sheetBehavior != null) {
                sheetBehavior.collapse();
            }
            if (index >= 0) {
                currentIndex = index;
                restartSlideshow();
            }
        });
        bottomList.setAdapter(this.thumbAdapter);
        root.findViewById(ViewIds.back_view).setOnClickListener(this);
        root.findViewById(ViewIds.select_view).setOnClickListener(this);
        root.findViewById(ViewIds.more_view).setOnClickListener(this);
        this.playButton = root.findViewById(ViewIds.play_view);
        this.playButton.setOnClickListener(this);
        root.findViewById(ViewIds.music_view).setOnClickListener(this);

        // The result arrives later in onDataLoaded, which needs autoPlayer, so autoPlayer must
        // already exist by then.
        loadDataAsync(AppExecutors.getBackgroundExecutor(), false);

        // onPlayFinished runs when the scroller reaches the last slide.
        autoPlayer = new AutoScroller(viewPager, () -> onPlayFinished());

        // Pauses the app's other player so its audio does not overlap the story music.
        if (PlayerController.getInstance().isPlaying()) {
            PlayerController.getInstance().pause();
        }
        musicPlayer = new StoryMusicPlayer();
        musicPlayer.setListener(this);
        WindowUtils.setLightStatusBar(this, false);
        ImmersiveUtil.setImmersive(this, true);
        setNavigationBar(1291845632, false);
        enterImmersiveMode();
        // The tip hides after 3000 ms through the same runnable the constructor created.
        tipView.postDelayed(hideTipRunnable, 3000L);
        // Returns the insets unchanged after use, so other views still receive them.
        this.controlsContainer.setOnApplyWindowInsetsListener((v, windowInsets) -> {
            if (!(windowInsets.getSystemWindowInsetLeft() == this.insetLeft && windowInsets.getSystemWindowInsetRight() == this.insetRight && this.insetTop == windowInsets.getSystemWindowInsetTop() && this.insetBottom == windowInsets.getSystemWindowInsetBottom())) {
                this.insetLeft = windowInsets.getSystemWindowInsetLeft();
                this.insetRight = windowInsets.getSystemWindowInsetRight();
                this.insetTop = windowInsets.getSystemWindowInsetTop();
                this.insetBottom = windowInsets.getSystemWindowInsetBottom();
                View bottomView = this.paddingView;
                if (bottomView != null) {
                    // The padding view takes only the horizontal insets; the panel takes all four.
                    bottomView.setPadding(this.insetLeft, 0, this.insetRight, 0);
                }
                MemoryPreviewPanel memoryPreviewPanel = this.controlsView;
                if (memoryPreviewPanel != null) {
                    memoryPreviewPanel.setPadding(this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
                }
            }
            return windowInsets;
        });
        // A restored finished state is re-applied last, after the panel, sheet and tip it touches
        // are all wired.
        if (this.playFinished) {
            onPlayFinished();
        }
    }

    /**
     * Supplies the two music menu entries; onMenuItemClick matches them by string id.
     */
    @Override
    public List getImageList() {
        List<MenuItem> items = new ArrayList<>();
        items.add(MenuItem.create(StringIds.select_music));
        items.add(MenuItem.create(StringIds.remove_music));
        return items;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_memory_preview;
    }

    /**
     * Supplies the four entries for the more popup, each dispatched by id in onMenuItemClick.
     */
    @Override
    public List getMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(MenuItem.create(StringIds.manage));
        items.add(MenuItem.create(StringIds.set_cover));
        items.add(MenuItem.create(StringIds.rename));
        items.add(MenuItem.create(StringIds.delete));
        return items;
    }

    @Override
    protected boolean allowsTouchSelection() {
        return false;
    }

    /**
     * Manage and set-cover open other screens with the story. Rename shows a dialog whose show
     * failure is printed rather than thrown. Delete, once confirmed, writes the current entities
     * on the background executor, then posts EmptyHolderTwelfth and finishes on the UI thread.
     */
    @Override
    public void onMenuItemClick(MenuItem item, View anchor) {
        if (item.getId() == StringIds.manage) {
            MemoryManagerActivity.start(this, story);
        } else if (item.getId() == StringIds.set_cover) {
            SetStoryCoverActivity.start(this, story);
        } else if (item.getId() == StringIds.rename) {
            RenameDialog renameDialog = new RenameDialog(this, 3, new RenameDialogCallback(this));
            try {
                renameDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.getId() == StringIds.delete) {
            new TipDialog(this, v -> AppExecutors.getBackgroundExecutor().execute(() -> {
                DataManager.getInstance().setStoryImages(story.getId(), entities);
                runOnUiThread(() -> {
                    MainThreadEventBus.getInstance().post(EmptyHolderTwelfth.create());
                    finish();
                });
            })).show();
        } else if (item.getId() == StringIds.select_music) {
            ImageOperations.pickAudio(this);
        } else if (item.getId() == StringIds.remove_music) {
            applyMusic("");
        }
    }

    /**
     * Runs off the main thread and returns both results in one PreviewData for onDataLoaded.
     */
    @Override
    protected Object loadInBackground(Object param) {
        PreviewData wrapper = new PreviewData();
        wrapper.mediaInfo = MusicPlaylist.getInstance().buildConfig(story);
        wrapper.entities = DataManager.getInstance().queryStoryImages(story.getId());
        // Sorts ascending by date added, so images added at 300, 100 and 200 play in the order
        // 100, 200, 300; Long.compare avoids the overflow a subtraction could hit.
        Collections.sort(wrapper.entities, (ImageEntity a, ImageEntity b) -> Long.compare(a.getDateAdded(), b.getDateAdded()));
        return wrapper;
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // Shows the pause icon while music plays and the play icon otherwise.
        playButton.setImageResource(isPlaying ? DrawableIds.ic_pause : DrawableIds.ic_play);
    }

    /**
     * A visible container hides; an INVISIBLE or GONE one goes to showControls, which itself acts
     * only while the end panel is GONE.
     */
    public void toggleControls() {
        if (controlsContainer != null) {
            if (controlsContainer.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        PreviewData data = (PreviewData) result;
        List<ImageEntity> items = data.entities;
        MusicConfig config = data.mediaInfo;

        // A non-empty music path from the config becomes the story's default music; it is
        // persisted, saved as the current music, and announced with EmptyHolderTenth.
        String musicPath = config.getMusicPath();
        if (!TextUtils.isEmpty(musicPath)) {
            story.setDefaultMusicPath(musicPath);
            AppExecutors.getBackgroundExecutor().execute(() -> {
                DataManager.getInstance().updateStory(story);
                MusicSettings.getInstance().setCurrentMusic(musicPath);
                MainThreadEventBus.getInstance().post(EmptyHolderTenth.create());
            });
        }

        // The list is refilled in place because the field is final and the adapters and scroller
        // share it.
        entities.clear();
        entities.addAll(items);
        // An empty story closes the activity before any code reads index 0.
        if (entities.isEmpty()) {
            finish();
            return;
        }
        viewPager.setVisibility(View.VISIBLE);
        setupPagerAdapter();
        previewAdapter.setImages(entities);
        // On the first page, the strip is scrolled after layout so item 0 sits half a screen width
        // in from the start.
        if (viewPager.getCurrentItem() == 0) {
            thumbList.post(() -> thumbLayoutManager.scrollToPositionWithOffset(0, ScreenUtils.getScreenWidth(MemoryPreviewActivity.this) / 2));
        }
        thumbAdapter.setItems(entities);
        // Reads the date for whatever page the pager is on, not always the first image.
        ImageEntity firstEntity = (ImageEntity) this.entities.get(viewPager.getCurrentItem());
        dateView.setText(TextFormatter.formatDate(firstEntity.getDateTaken()));
        autoPlayer.setItems(entities);
        // When playback had finished, the end panel is left in place; otherwise slides restart and
        // all controls hide.
        if (!playFinished) {
            refreshPlayback();
            hideControls();
        }
        // The same guards resumeMusic checks, plus permissionPending, so a pending permission
        // dialog keeps music quiet.
        if (!permissionPending && musicPlayer != null && !userPaused && !paused) {
            resumeMusic();
        }
        // Shows the tip only on the first load after a fresh launch.
        if (firstLoad) {
            tipView.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        if (controlsView != null) {
            controlsView.loadStories();
        }
        // Logs an analytics event only when the config carries a non-empty tag.
        if (!TextUtils.isEmpty(config.getAnalyticsTag())) {
            Analytics.logEvent(config.getAnalyticsTag());
        }
    }

    public Story getStory() {
        return story;
    }

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    /**
     * Switches to another story: drops the pager adapter, reloads data for the new story, releases
     * the music, and hides the pager at page 0 until onDataLoaded shows it again. It also unlocks
     * the sheet that onPlayFinished locked.
     */
    public void changeStory(Story newStory) {
        playFinished = false;
        pagerAdapter = null;
        story = newStory;
        reloadData();
        hideControls();
        musicPlayer.release();
        viewPager.setCurrentItem(0, false);
        viewPager.setVisibility(View.GONE);
        BottomViewBehavior behavior = bottomBehavior;
        if (behavior != null) {
            behavior.setDraggable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the file path of the chosen Uri and falls back to the Uri string when no path
        // resolves; an empty result leaves the music unchanged.
        if (requestCode == 2009 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                String musicPath = ImageUriHelper.getRealPath(this, data.getData());
                if (TextUtils.isEmpty(musicPath)) {
                    musicPath = data.getData().toString();
                }
                if (!TextUtils.isEmpty(musicPath)) {
                    applyMusic(musicPath);
                }
            }
        } else if (requestCode == 20010 && resultCode == RESULT_OK) {
            if (data != null) {
                String coverPath = data.getStringExtra("data_type");
                if (!TextUtils.isEmpty(coverPath)) {
                    story.setPath(coverPath);
                    story.setCoverPath(coverPath);
                }
            }
        } else if (requestCode == 2012 && PermissionUtils.hasPermissions(this, "android.permission.READ_MEDIA_AUDIO")) {
            ImageOperations.pickAudio(this);
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded sheet is collapsed first, so back closes the activity only once the sheet is
        // down.
        if (bottomBehavior != null && bottomBehavior.isExpanded()) {
            bottomBehavior.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Every button is handled only while PrivacyState.isAccepted() returns false and the sheet
        // is not in state 3; otherwise taps do nothing.
        if (!PrivacyState.isAccepted() && this.sheetState != 3) {
            if (view.getId() == ViewIds.back_view) {
                onBackPressed();
            } else if (view.getId() == ViewIds.select_view) {
                ImageSelection selection = new ImageSelection();
                // Marks all entities as selected before handing them to the select dialog.
                selection.updateSelection(this.entities, true);
                DialogHelper.showSelectDialog(this, this.entities, selection);
            } else if (view.getId() == ViewIds.more_view) {
                moreMenu = new MoreMenuPopup(this, this);
                moreMenu.show(view);
            } else if (view.getId() == ViewIds.play_view) {
                if (musicPlayer != null) {
                    // The play button toggles the music and records the choice in userPaused, so
                    // later automatic resumes respect it.
                    if (musicPlayer.isPlayingNow()) {
                        userPaused = true;
                        musicPlayer.pausePlayback();
                    } else {
                        userPaused = false;
                        resumeMusic();
                    }
                }
            } else if (view.getId() == ViewIds.music_view) {
                // On API 33 and later, without all-files access or the audio permission, asks for
                // it with code 2012; permissionPending follows the dialog's visibility, and slides
                // and music pause. With the permission, an empty music path opens the picker;
                // otherwise the music popup opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !Environment.isExternalStorageManager() && !PermissionUtils.hasPermissions(this, "android.permission.READ_MEDIA_AUDIO")) {
                    CommonDialog.Params dialogBuilder = DialogHelper.createBuilderWithTitle(this);
                    dialogBuilder.onShow = (dialog -> this.permissionPending = true);
                    dialogBuilder.onDismiss = (dialog -> this.permissionPending = false);
                    PermissionUtils.request(new PermissionRequest.Builder(this, 2012, "android.permission.READ_MEDIA_AUDIO").setDialogBuilder(dialogBuilder).build());
                    AutoScroller autoScroller = this.autoPlayer;
                    if (autoScroller != null) {
                        autoScroller.pause();
                        if (musicPlayer != null) {
                            musicPlayer.pausePlayback();
                        }
                    }
                } else if (TextUtils.isEmpty(story.getMusicPath())) {
                    ImageOperations.pickAudio(this);
                } else {
                    musicMenu = new MusicMenuPopup(this, this);
                    musicMenu.show(view);
                }
            } else if (view.getId() == ViewIds.preview_toggle_controls) {
                // When the end panel is not visible, expands the sheet and pauses slides.
                if (controlsView.getVisibility() != View.VISIBLE) {
                    BottomViewBehavior behavior = bottomBehavior;
                    if (behavior != null) {
                        behavior.expand();
                    }
                    autoPlayer.pause();
                }
            }
        }
    }

    /**
     * Pauses slides; 1000 ms later the strip's layout manager and adapter are rebuilt from
     * entities and currentIndex is reselected. Slides resume unless a permission dialog is pending
     * or the activity is paused. Wide mode on the panel updates at once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (autoPlayer != null) {
            autoPlayer.pause();
            thumbList.postDelayed(() -> {
                MemoryPreviewActivity.this.thumbLayoutManager = new GalleryLayoutManager(MemoryPreviewActivity.this, RecyclerView.HORIZONTAL, false);
                MemoryPreviewActivity.this.thumbLayoutManager.setOnItemClickListener((view, position) -> MemoryPreviewActivity.this.viewPager.setCurrentItem(position, false));
                MemoryPreviewActivity.this.thumbList.setLayoutManager(MemoryPreviewActivity.this.thumbLayoutManager);
                MemoryPreviewActivity.this.previewAdapter = new ImageListAdapter(MemoryPreviewActivity.this, position -> MemoryPreviewActivity.this.viewPager.setCurrentItem(position, false));
                MemoryPreviewActivity.this.thumbList.setAdapter(MemoryPreviewActivity.this.previewAdapter);
                MemoryPreviewActivity.this.previewAdapter.setImages(MemoryPreviewActivity.this.entities);
                MemoryPreviewActivity.this.thumbLayoutManager.selectPosition(MemoryPreviewActivity.this.currentIndex);
                if (!MemoryPreviewActivity.this.permissionPending && !MemoryPreviewActivity.this.paused) {
                    MemoryPreviewActivity.this.autoPlayer.resume();
                }
            }, 1000);
        }
        if (controlsView != null) {
            controlsView.setWideMode(ScreenUtils.isWideScreen(newConfig));
        }
        super.onConfigurationChanged(newConfig);
    }

    @bus.Subscribe
    public void onDataChange(IndexedEntity event) {
        // Reloads only while the scroller is not running, so a change does not rebuild a slideshow
        // that is playing.
        if (this.autoPlayer != null && !this.autoPlayer.isRunning()) {
            loadDataAsync(AppExecutors.getBackgroundExecutor(), true);
        }
    }

    @bus.Subscribe
    public void onDataChange(EmptyHolderNinth event) {
        // Always reloads, whether or not slides are playing.
        loadDataAsync(AppExecutors.getBackgroundExecutor(), null);
    }

    @bus.Subscribe
    public void onDataChange(IntRange event) {
        // The event's start is compared with the story id; on a match, the story takes the event's
        // end and start. The data reloads in every case.
        int id = event.getStart();
        if (id == MemoryPreviewActivity.this.story.getId()) {
            MemoryPreviewActivity.this.story.updateEnd(event.getEnd());
            MemoryPreviewActivity.this.story.updateStart(id);
        }
        MemoryPreviewActivity.this.loadDataAsync(AppExecutors.getBackgroundExecutor(), null);
    }

    @bus.Subscribe
    public void onDataChange(EmptyHolderTwelfth event) {
        // Also receives the events posted by this activity and by the rename callback; it reloads
        // only while the scroller is not running.
        if (this.autoPlayer != null && !this.autoPlayer.isRunning()) {
            loadDataAsync(AppExecutors.getBackgroundExecutor(), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null) {
            // Releases the player on destroy; the null check covers an activity destroyed before
            // initViews created it.
            musicPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music is paused only when autoPlayer exists, since both are created in initViews.
        // Subtitle tasks for this activity stop on every pause.
        paused = true;
        if (autoPlayer != null) {
            autoPlayer.pause();
            if (musicPlayer != null) {
                musicPlayer.pausePlayback();
            }
        }
        SubtitleTaskManager.stopAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Resumes only with no permission dialog pending and the scroller reporting running; the
        // pager is rebuilt at currentIndex and music resumes unless the user paused it.
        if (!permissionPending && autoPlayer != null && autoPlayer.isRunning()) {
            restartSlideshow();
            if (musicPlayer != null && !userPaused) {
                resumeMusic();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that start writes and initViews reads.
        outState.putParcelable("STORY_PREVIEW_GROUP", story);
        // Saves whether the end panel is visible, not the playFinished field itself.
        outState.putBoolean("STORY_PLAY_FINISH", this.controlsView.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    /**
     * Replays from the first slide: clears the finish flag, hides the end panel, unlocks the sheet
     * and restarts playback, which still honors state 3 and paused.
     */
    public void resetToStart() {
        playFinished = false;
        hideControls();
        viewPager.setCurrentItem(0, false);
        BottomViewBehavior behavior = bottomBehavior;
        if (behavior != null) {
            behavior.setDraggable(true);
        }
        refreshPlayback();
    }

    /**
     * Called by the player when ready; music starts only if resumeMusic's guards pass.
     */
    @Override
    public void onReady() {
        resumeMusic();
    }

    /**
     * Carries the music config and the sorted images from loadInBackground to onDataLoaded.
     */
    static class PreviewData {
        MusicConfig mediaInfo;
        List entities;
        PreviewData() {
        }
    }
}
