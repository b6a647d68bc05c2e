/*
 * Shows a grid of one group's images so the user can pick one; start launches it for a result with
 * request code 5. initViews reads the GroupEntity extra, sets the toolbar title, and builds the
 * grid with a span count from ToolSettings, then calls startLoad. loadInBackground queries
 * DataManager for the group's images using AppConfig.filterMain, and onDataLoaded fills the
 * adapter and the empty state. Bus subscriptions keep the grid current: a columns change resets
 * the span count, an IndexedEntity reloads, and a MediaDataChangeEvent reloads and repeats the
 * first-load scroll.
 */
package com.prisario.gallery.activity;

import app.gallery.db.DataManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.model.MediaDataChangeEvent;
import app.model.FlagConfig;
import app.model.IndexedEntity;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import java.util.List;

import app.gallery.adapter.SetCoverAdapter;

import app.album.FeatureSwitch;
import app.album.ToolSettings;

import app.gallery.AppConfig;
import app.gallery.PrivacyState;
import helper.DisplayConfig;

import app.resources.ResourceIds;
import resources.LayoutIds;

public class PickImageActivity extends BaseActivity {
    private GroupEntity groupEntity;
    private View emptyView;
    private SetCoverAdapter coverAdapter;
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout autoRefreshLayout;
    private GridLayoutManager layoutManager;
    /**
     * True until the first posted scroll runs, so the jump to the start or end happens once per
     * full reload.
     */
    private boolean firstLoad = true;

    /**
     * Request code 5 is the code PickPhotoActivity.onActivityResult treats as a finished pick.
     */
    public static void start(final BaseActivity baseActivity, final GroupEntity groupEntity) {
        final Intent intent = new Intent(baseActivity, PickImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        baseActivity.startActivityForResult(intent, 5);
    }
    
    @Override
    protected void initViews(final View view, final Bundle bundle) {
        // The extra must be present: the next title call reads its bucket name.
        this.groupEntity = getIntent().getParcelableExtra("group_entity");
        final TranslucentBarLinearLayout translucentBarLinearLayout = findViewById(ResourceIds.translucent_layout);
        if (translucentBarLinearLayout != null) {
            // The bar is translucent only when the feature switch is off and the screen is not in
            // full-screen mode.
            translucentBarLinearLayout.setTranslucent(!FeatureSwitch.isFeatureEnabled() && !isFullScreenMode());
        }
        ((CustomToolbarLayout)findViewById(ResourceIds.toolbar_layout)).setupTitle(this, this.groupEntity.getBucketName());
        this.autoRefreshLayout = (AutoRefreshLayout)this.rootView.findViewById(ResourceIds.auto_refresh_layout);
        this.recyclerView = (GalleryRecyclerView)findViewById(ResourceIds.recycler_view);
        this.autoRefreshLayout.setTargetView(this.recyclerView);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = findViewById(ResourceIds.empty_view);
        PrivacyState.setupEmptyView(this.emptyView, new GroupEntity());
        // The manager is kept so onColumnsChange can change the span count without rebuilding the
        // grid.
        this.recyclerView.setLayoutManager(this.layoutManager = new GridLayoutManager(this, ToolSettings.getInstance().getEffectiveCount()));
        // The adapter is created and attached only once; later loads just replace its items.
        if (this.coverAdapter == null) {
            this.coverAdapter = new SetCoverAdapter(this);
            this.recyclerView.setAdapter(this.coverAdapter);
        }
        this.recyclerView.addItemDecoration(new GridItemDecoration(this, this.coverAdapter, this.coverAdapter));
        this.startLoad();
    }
    
    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_pick_image;
    }
    
    @Override
    protected Object loadInBackground(final Object o) {
        // Runs the group query off the main thread, filtered by AppConfig.filterMain.
        return DataManager.getInstance().getGroupImages(this.groupEntity, AppConfig.filterMain);
    }
    
    @Override
    protected void onDataLoaded(final Object o, final Object o2) {
        final List list = (List)o2;
        // An empty result closes the screen only for album ids 0 or 6; other groups fall through
        // to the empty view.
        if (list.isEmpty() && (this.groupEntity.getAlbumId() == 0 || this.groupEntity.getAlbumId() == 6)) {
            this.finish();
            return;
        }
        this.coverAdapter.setItems(list);
        if (this.firstLoad) {
            // On the first load jump to the start or end of the list before showing the empty state.
            this.recyclerView.post(() -> {
                // With startAtEnd and 40 items this scrolls to index 39, otherwise to 0. Being
                // posted, it runs after the new items are set.
                this.recyclerView.scrollToPosition(DisplayConfig.startAtEnd ? this.coverAdapter.getItemCount() - 1 : 0);
                this.firstLoad = false;
                this.recyclerView.setEmptyView(this.emptyView);
            });
        }
        else {
            this.recyclerView.setEmptyView(this.emptyView);
        }
        final AutoRefreshLayout autoRefreshLayout = this.autoRefreshLayout;
        // Stops the pull-to-refresh indicator once data has arrived.
        if (autoRefreshLayout != null) {
            autoRefreshLayout.setRefreshing(false);
        }
    }
    
    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }
    
    @bus.Subscribe
    public void onColumnsChange(final FlagConfig flagConfig) {
        if (this.layoutManager != null) {
            this.layoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount());
        }
    }

    @bus.Subscribe
    public void onDataChange(IndexedEntity event) {
        startLoad();
    }
    
    @bus.Subscribe
    public void onDataChange(final MediaDataChangeEvent mediaDataChangeEvent) {
        // Resets firstLoad before reloading, so the start-or-end scroll happens again after the
        // media set changes.
        this.firstLoad = true;
        this.startLoad();
    }
}
