/*
 * Shows the images of one story in a two-column grid and lets the user pick one as that story's
 * cover. The story arrives as a parcelable extra, and run() loads its images on a background
 * executor, sorts them by date taken and hands them to the adapter on the UI thread. A tap on a
 * cell saves the new cover path through DataManager off the UI thread, then posts a
 * StoryChangedEvent, returns the path as the activity result and finishes. A long press opens the
 * inherited preview at that item instead, and getContentView and onImageSelected keep displayMode
 * pointing at the grid position of the image being previewed.
 */
package com.prisario.gallery.activity;

import app.album.ImageSelection;
import app.album.ToolSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bus.EventHandler;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import app.gallery.AppConfig;
import app.gallery.EntityTextHelper;
import app.gallery.TextFormatter;

import executor.AppExecutors;

import app.gallery.db.DataManager;

import app.model.EntityPosition;
import app.model.MainThreadEventBus;
import events.StoryChangedEvent;

import app.imageload.ImageLoader;

import resources.R;

import util.ToastUtils;

import widget.ImageItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetStoryCoverActivity extends BasePreviewActivity implements Runnable {

    private Story story;
    private RecyclerView recyclerView;
    private CoverAdapter adapter;

    /**
     * Launches for a result with request code 20010; when a cover is set, the caller gets
     * RESULT_OK and the chosen path under the "data_type" extra.
     */
    public static void start(BaseActivity activity, Story group) {
        Intent intent = new Intent(activity, SetStoryCoverActivity.class);
        intent.putExtra("group_entity", group);
        activity.startActivityForResult(intent, 20010);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_story_cover;
    }

    @Override
    protected void initViews(View coordinatorLayout, Bundle savedInstanceState) {
        super.initViews(coordinatorLayout, savedInstanceState);
        // story must be set before run() executes, since run() reads story.getId(); the executor
        // is started only at the end of this method.
        story = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = findViewById(R.id.set_story_cover_toolbar);
        toolbarLayout.setup(this, R.string.folder_cover);
        recyclerView = findViewById(R.id.set_story_cover_recycle_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CoverAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));

        // The activity itself is the task, so run() executes on the executor's thread, not the UI
        // thread.
        AppExecutors.getExecutor().execute(this);
    }

    @Override
    public void run() {
        List<ImageEntity> imageEntities = DataManager.getInstance().getStoryImages(story.getId());
        // Ascending by date taken, oldest first: dates 300, 100, 200 become 100, 200, 300;
        // Long.compare avoids the overflow a subtraction could hit.
        Collections.sort(imageEntities, (o1, o2) -> Long.compare(o1.getDateTaken(), o2.getDateTaken()));
        // The adapter and the RecyclerView are touched only on the UI thread, so the sorted list
        // is handed back there.
        runOnUiThread(() -> {
            showEntities(imageEntities);
        });
    }

    private void showEntities(List<ImageEntity> imageEntities) {
        adapter.setEntities(imageEntities);
        // Posted so the scroll runs after the layout pass that notifyDataSetChanged triggers; with
        // 10 items and scrollToBottom set it goes to position 9, otherwise to 0.
        recyclerView.post(() -> recyclerView.scrollToPosition(AppConfig.scrollToBottom ? adapter.getItemCount() - 1 : 0));
    }

    @Override
    public View getContentView() {
        // displayMode holds the adapter position of the previewed image, and a negative value
        // means none; null is also returned when that cell has no holder because it is scrolled
        // off screen.
        if (displayMode >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(displayMode);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    public boolean isFullscreenEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The preview layout handles the back key first, and the activity closes only if the
        // preview does not consume it.
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        super.onBackPressed();
    }

    @EventHandler
    public void onImageRotate(EntityPosition pos) {
        ImageEntity imageEntity = pos.getEntity();
        if (imageEntity == null || adapter == null) {
            return;
        }
        int index = adapter.indexOfEntity(imageEntity);
        if (index >= 0) {
            try {
                ImageEntity entity = adapter.entities.get(index);
                entity.setModifiedTime(imageEntity.getModifiedTime());
                entity.setOrientation(imageEntity.getOrientation());
                entity.setWidth(imageEntity.getWidth());
                entity.setHeight(imageEntity.getHeight());
                entity.setSize(imageEntity.getSize());
                adapter.notifyItemChanged(index);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onImageSelected(ImageEntity entity) {
        if (adapter != null && recyclerView != null) {
            int index = adapter.indexOfEntity(entity);
            // Stored even when the entity is not found (-1), so getContentView then returns null.
            displayMode = index;
            if (index >= 0) {
                recyclerView.scrollToPosition(index);
            }
        }
    }

    /**
     * Holds the list reference passed to setEntities, and that same list is passed to the preview
     * on a long press.
     */
    class CoverAdapter extends RecyclerView.Adapter {
        private List<ImageEntity> entities = new ArrayList<>();

        @Override
        public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CoverViewHolder(new ImageItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CoverViewHolder) holder, position);
        }

        public void bindHolder(CoverViewHolder holder, int position) {
            holder.bindData(entities.get(position));
        }

        @Override
        public int getItemCount() {
            return entities.size();
        }

        public int indexOfEntity(ImageEntity entity) {
            return entities.indexOf(entity);
        }

        /**
         * Replaces the whole list and redraws every cell.
         */
        public void setEntities(List<ImageEntity> entities) {
            this.entities = entities;
            notifyDataSetChanged();
        }

        public class CoverViewHolder extends RecyclerView.ViewHolder implements ImageItemView.ItemListener {
            ImageItemView coverView;
            ImageEntity entity;

            CoverViewHolder(View itemView) {
                super(itemView);
                coverView = (ImageItemView) itemView;
                coverView.setListener(this);
            }

            void bindData(ImageEntity entity) {
                this.entity = entity;
                ImageLoader.loadImageThumb(SetStoryCoverActivity.this, entity, coverView);
                // Videos show their formatted duration, visible only while the effective count is
                // below 5; images clear the text so a recycled holder does not keep an earlier
                // video's duration.
                if (!entity.isImage()) {
                    coverView.setDurationText(TextFormatter.formatDuration(entity.getDuration()));
                    coverView.setDurationVisible(ToolSettings.getInstance().getEffectiveCount() < 5);
                } else {
                    coverView.setDurationText("");
                }
                coverView.setLabel(EntityTextHelper.getLabel(entity));
                // A cell is marked selected when its path equals the story's current cover path.
                coverView.setSelected(entity.getPath().equals(story.getCoverPath()));
            }

            @Override
            public void onItemClick(boolean longPress) {
                // Clears the pressed look first so the cell does not stay highlighted after either
                // action.
                coverView.resetPressState();

                // Either open the preview, or make this image the story's cover.
                if (longPress) {
                    // Opens the preview over the full list at this item's position, with a fresh
                    // empty selection.
                    SetStoryCoverActivity.this.openPreviewAt(entities, entities.indexOf(entity), new ImageSelection());
                    return;
                }

                final String path = entity.getPath();
                // The in-memory story is updated here, and the database write follows on the
                // executor.
                story.setCoverPath(path);
                AppExecutors.getExecutor().execute(() -> {
                    DataManager.getInstance().updateStory(story);
                    // After the database write, the event, toast, result and finish all run on the
                    // UI thread; the result reuses the launching intent with the path added.
                    runOnUiThread(() -> {
                        MainThreadEventBus.getInstance().post(StoryChangedEvent.create());
                        ToastUtils.show(SetStoryCoverActivity.this, R.string.set_successful);
                        Intent intent = getIntent();
                        intent.putExtra("data_type", path);
                        setResult(RESULT_OK, intent);
                        finish();
                    });
                });
            }

            /**
             * Intentionally empty; long presses arrive through onItemClick(true).
             */
            @Override
            public void onItemLongClick(boolean appeared) {
            }
        }
    }
}
