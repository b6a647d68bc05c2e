/*
 * Lets the user choose which images of one story stay in it. The Story arrives as the
 * "group_entity" parcelable extra. initViews builds a grid with drag and sliding selection, may
 * show a Lottie guide once, and then loads the story's images in the background, sorted by date
 * taken. onDataLoaded fills the adapter and preselects images. Save writes exclusion times through
 * DataManager, posts an EmptyHolderTwelfth event and finishes. Bus events trigger reloads, and an
 * IntRange event can first update the held story.
 */
package com.prisario.gallery.activity;

import app.gallery.db.DataManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.EmptyHolderNinth;
import app.model.EmptyHolderTwelfth;
import app.model.IndexedEntity;
import app.model.IntRange;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;

import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.adapter.StoryImageAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SelectionCallback;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import executor.AppExecutors;
import prefs.MusicSettings;
import bus.Subscribe;

public class MemoryManagerActivity extends BasePreviewActivity implements View.OnClickListener, ImageSelection.SelectionListener {

    private GalleryRecyclerView recyclerView;
    private StoryImageAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private SelectionCallback selectionHelper;
    private TextView countText;
    private View contentView;
    private View emptyContainer;
    /**
     * Read from the intent in initViews, and updated in place by the IntRange handler.
     */
    private Story story;
    /**
     * True until the first onDataLoaded, which picks the preselection rule.
     */
    private boolean firstLoad;

    private LottieAnimationView guideView;
    /**
     * Starts from MusicSettings and is cleared by hideGuide.
     */
    private boolean guideShown;

    /**
     * contentView holds the guide and emptyContainer the normal content; the stored flag is set to
     * false, so later initViews calls skip the guide.
     */
    private void hideGuide() {
        guideView.pauseAnimation();
        contentView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        MusicSettings.getInstance().setShowManagerGuide(false);
        guideShown = false;
    }

    /**
     * The Story is stored under "group_entity", the key initViews reads back.
     */
    public static void start(BaseActivity baseActivity, Story entity) {
        Intent intent = new Intent(baseActivity, MemoryManagerActivity.class);
        intent.putExtra("group_entity", entity);
        baseActivity.startActivity(intent);
    }

    /** Its event handlers below take the bus's news. */
    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupA.activityMemoryManager;
    }

    @Override
    protected void initViews(View content, Bundle savedInstanceState) {
        super.initViews(content, savedInstanceState);
        firstLoad = true;
        guideShown = MusicSettings.getInstance().isShowManagerGuide();
        // If the extra is missing, story is null and the later calls to story.getId would throw.
        story = getIntent().getParcelableExtra("group_entity");
        findViewById(ResourceIds.managerBack).setOnClickListener(this);
        findViewById(ResourceIds.managerSave).setOnClickListener(this);
        emptyContainer = findViewById(ResourceIds.managerContent);
        contentView = findViewById(ResourceIds.managerGuide);
        guideView = findViewById(ResourceIds.guideAnimation);
        // The animation asset is chosen by the current orientation.
        if (ScreenUtils.isLandscape(this)) {
            guideView.setAnimation("story/story_manager_guide_land.json");
        } else {
            guideView.setAnimation("story/story_manager_guide.json");
        }
        guideView.setOnClickListener(v -> hideGuide());

        countText = findViewById(ResourceIds.managerCount);
        SlidingSelectLayout slidingSelectLayout = findViewById(ResourceIds.slidingSelectLayout);
        recyclerView = findViewById(ResourceIds.recyclerView);

        // Positions whose adapter view type is 4 are excluded from the selection callback.
        selectionHelper = new SelectionCallback(position -> adapter.getItemViewType(position)
                != 4);
        itemTouchHelper = new ItemTouchHelper(selectionHelper);
        // Starts disabled; the adapter receives itemTouchHelper below.
        selectionHelper.setEnabled(false);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The column count comes from ToolSettings rather than from orientation.
        final int count = ToolSettings.getInstance().getEffectiveCount();
        recyclerView.setLayoutManager(new GridLayoutManager(this, count));
        adapter = new StoryImageAdapter(this, story, itemTouchHelper, recyclerView);
        adapter.getSelectionManager().setListener(this);
        adapter.setupLayout(slidingSelectLayout, recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setAdapter(adapter);
        // While the guide is shown, it covers the grid and its animation plays.
        if (guideShown) {
            contentView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            guideView.playAnimation();
        } else {
            contentView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
        loadDataAsync(AppExecutors.background(), null);
    }

    @Override
    public View getContentView() {
        // displayMode holds an adapter position set by onImageSelected; null is returned when it
        // is negative or that holder is not laid out.
        if (displayMode >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(displayMode);
            return viewHolder != null ? viewHolder.itemView : null;
        }
        return null;
    }

    @Override
    public void onCountChanged(int count) {
        // For example, 12 selected out of 40 images shows "12/40".
        String txt = count + "/" + adapter.getItems().size();
        countText.setText(txt);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        List<ImageEntity> list = DataManager.getInstance().getStoryImages(story.getId());
        // Ascending by date taken: dates 300, 100, 200 become 100, 200, 300.
        Collections.sort(list, (o1, o2) -> Long.compare(o1.getDateTaken(), o2.getDateTaken()));
        return list;
    }

    @Override
    public void onModeChanged(boolean showFiles) {
    }

    @Override
    protected void onDataLoaded(Object arg, Object data) {
        List<ImageEntity> list = (List<ImageEntity>) data;
        List<ImageEntity> defaultSelectedList = new ArrayList<>();
        for (ImageEntity entity : list) {
            // An exclude time of 0 marks an image as kept, which is what Save writes for selected
            // images.
            if (entity.getExcludeTime() == 0) {
                defaultSelectedList.add(entity);
            }
        }
        // A copy of the previous items is taken before setItems, so the loop below can find new
        // images by contains, which relies on ImageEntity equality.
        List<ImageEntity> oldList = new ArrayList<>(adapter.getItems());
        adapter.setItems(list);
        adapter.startSelecting();
        if (firstLoad) {
            adapter.getSelectionManager().updateSelection(defaultSelectedList, true);
            firstLoad = false;
        } else {
            int oldCount = adapter.getSelectionManager().getSelectedItems().size();
            List<ImageEntity> targetList = new ArrayList<>();
            // Newly added images are preselected while fewer than 30 are selected in total
            for (ImageEntity entity : list) {
                // Example: with 28 already selected and 5 new images, only the first 2 are added,
                // bringing the total to 30.
                if (!oldList.contains(entity) && (targetList.size() + oldCount) < 30) {
                    targetList.add(entity);
                }
            }
            adapter.getSelectionManager().updateSelection(targetList, true);
        }
        // A story left with no images closes the screen.
        if (list.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onSelectionCleared() {
        adapter.refreshChecks();
    }

    public void notifyAndFinish() {
        // MemoryAllActivity subscribes to EmptyHolderTwelfth and reloads on it.
        MainThreadEventBus.getInstance().post(EmptyHolderTwelfth.create());
        finish();
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: the preview first, then the guide, then normal back.
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        if (contentView.getVisibility() == View.VISIBLE) {
            hideGuide();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.managerBack) {
            onBackPressed();
        } else if (v.getId() == ResourceIds.managerSave) {
            // Runs on a background executor. Each image gets exclude time 0 if selected, otherwise
            // one timestamp shared across the save. The finish step returns to the UI thread
            // through runOnUiThread.
            AppExecutors.background().execute(() -> {
                List<ImageEntity> oldList = adapter.getItems();
                List<ImageEntity> newList = adapter.getSelectionManager().getSelectedItems();
                final long time = System.currentTimeMillis();
                for (ImageEntity entity : oldList) {
                    if (newList.contains(entity)) {
                        entity.setExcludeTime(0);
                    } else {
                        entity.setExcludeTime(time);
                    }
                }
                DataManager.getInstance().updateImages(oldList);
                runOnUiThread(() -> notifyAndFinish());
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The guide asset is only swapped and replayed while the guide is still shown.
        if (guideView != null && guideShown) {
            if (landscape) {
                guideView.setAnimation("story/story_manager_guide_land.json");
            } else {
                guideView.setAnimation("story/story_manager_guide.json");
            }
            guideView.playAnimation();
        }
    }

    @Subscribe
    public void onDataChange(IndexedEntity entity) {
        loadDataAsync(AppExecutors.background(), null);
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent changeEvent) {
        loadDataAsync(AppExecutors.background(), null);
    }

    @Subscribe
    public void onDataChange(EmptyHolderNinth notice) {
        loadDataAsync(AppExecutors.background(), null);
    }

    @Subscribe
    public void onDataChange(IntRange storyChangeEvent) {
        // The start value is treated as a story id, and the end value is passed to setData only
        // when it matches the held story.
        int id = storyChangeEvent.getStart();
        if (id == story.getId()) {
            story.setData(storyChangeEvent.getEnd());
            story.setId(id);
        }
        loadDataAsync(AppExecutors.background(), null);
    }

    @Override
    public void onImageSelected(ImageEntity entity) {
        if (adapter != null && recyclerView != null) {
            // indexOf gives a negative value when the entity is absent, and then no scroll
            // happens.
            displayMode = adapter.indexOf(entity);
            if (displayMode >= 0) {
                recyclerView.scrollToPosition(displayMode);
            }
        }
    }
}
