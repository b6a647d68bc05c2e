/*
 * Lets the user choose an album cover from the group's images. The group arrives as a Parcelable
 * extra, loadData fetches its images in loadInBackground, and onDataLoaded fills the grid.
 * setCover writes the chosen path on a background executor, then on the UI thread posts
 * CoverChangedEvent and closes the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.FeatureSwitch;
import app.album.ToolSettings;
import executor.AppExecutors;
import app.gallery.AppConfig;
import app.gallery.adapter.SetCoverAdapter;
import app.gallery.db.DataManager;
import app.model.CoverChangedEvent;
import app.model.MainThreadEventBus;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import java.util.List;

public class SetCoverActivity extends BaseActivity {
    private GroupEntity groupEntity;
    private GalleryRecyclerView recyclerView;
    private SetCoverAdapter adapter;

    public static void openSetCover(BaseActivity activity, GroupEntity entity) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", entity);
        activity.startActivity(intent);
    }

    /**
     * The event is posted and the screen finished only after the database write has returned, so
     * the event always follows the write.
     */
    public void setCover(ImageEntity entity) {
        AppExecutors.background().execute(() -> {
            DataManager.getInstance().setGroupCover(groupEntity, entity.getPath());
            runOnUiThread(() -> {
                MainThreadEventBus.getInstance().post(new CoverChangedEvent());
                finish();
            });
        });
    }

    @Override
    protected void initViews(View view, Bundle state) {
        // Read first because loadInBackground uses groupEntity once loadData runs at the end of
        // this method.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        TranslucentBarLinearLayout mainContent = findViewById(ResourceIds.translucent_layout);
        if (mainContent != null) {
            // The layout is translucent only when the feature switch and fullscreen are both off.
            // The null check allows layouts without this view.
            mainContent.setTranslucent(!FeatureSwitch.isFeatureEnabled() && !isFullscreenEnabled());
        }
        ((CustomToolbarLayout) findViewById(ResourceIds.toolbar_layout)).setup(this, StringIds.set_cover);
        recyclerView = findViewById(ResourceIds.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SetCoverAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The adapter serves as both arguments to GridItemDecoration.
        recyclerView.addItemDecoration(new GridItemDecoration(this, adapter, adapter));
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_set_cover;
    }

    @Override
    protected Object loadInBackground(Object param) {
        return DataManager.getInstance().getGroupImages(groupEntity);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List imageEntities = (List) result;
        adapter.setItems(imageEntities);
        // Posted so the scroll runs after the new items are laid out. With reverseOrder it jumps
        // to the last item, e.g. index 19 of 20, and otherwise to the first.
        recyclerView.post(() ->
                recyclerView.scrollToPosition(AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0));
    }
}
