/*
 * Shows DataManager.getSlideImages in a grid through SetCoverAdapter, inside an AutoRefreshLayout,
 * with the column count taken from ToolSettings. isInitialLoad decides whether a finished load
 * also scrolls to the configured end. It starts true and is set again by MediaDataChangeEvent,
 * EmptyHolderSeventh and SlideModeChangeEvent, but not by IndexedEntity, which reloads without
 * scrolling. FlagConfig changes only the span count.
 */
package app.gallery.page;

import app.gallery.db.DataManager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.model.IndexedEntity;
import app.model.MediaDataChangeEvent;
import app.model.EmptyHolderSeventh;
import app.model.FlagConfig;
import app.model.SlideModeChangeEvent;
import app.model.MainThreadEventBus;
import app.album.ToolSettings;
import app.gallery.adapter.SetCoverAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

import app.gallery.AppConfig;

import bus.Subscribe;

public class SlideGridPage extends BasePage {

    private SetCoverAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private AutoRefreshLayout refreshLayout;
    /**
     * Stays true until the posted scroll that follows a reset has run.
     */
    private boolean isInitialLoad = true;

    /**
     * initializeComponents must run first, since configureRecyclerView uses the RecyclerView it
     * finds.
     */
    public SlideGridPage(BaseActivity activity) {
        super(activity);
        initializeComponents();
        configureRecyclerView();
    }

    /**
     * GridItemDecoration is given the adapter for both arguments and is added after the
     * SpaceItemDecoration(2) from initializeComponents, so both apply.
     */
    private void configureRecyclerView() {
        gridLayoutManager = new GridLayoutManager(
            activity,
            ToolSettings.getInstance().getEffectiveCount()
        );
        recyclerView.setLayoutManager(gridLayoutManager);

        if (adapter == null) {
            adapter = new SetCoverAdapter(activity);
            recyclerView.setAdapter(adapter);
        }

        recyclerView.addItemDecoration(
            new GridItemDecoration(activity, adapter, adapter)
        );
    }

    private void initializeComponents() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.layout_refresh_list, null);
        refreshLayout = rootView.findViewById(ResourceIds.refresh_layout);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The list starts hidden, and the empty view is attached only in onDataLoaded.
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.empty_view);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Subscribe
    public void onColumnsChange(FlagConfig event) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount());
        }
    }

    @Subscribe
    public void onDataChange(IndexedEntity event) {
        reload();
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        isInitialLoad = true;
        reload();
    }

    @Subscribe
    public void onDataChange(EmptyHolderSeventh event) {
        isInitialLoad = true;
        reload();
    }

    @Subscribe
    public void onSlideModeChange(SlideModeChangeEvent event) {
        isInitialLoad = true;
        reload();
    }

    @Override
    protected Object loadInBackground() {
        return DataManager.getInstance().getSlideImages();
    }

    @Override
    protected void onDataLoaded(Object data) {
        adapter.setItems((List) data);

        if (isInitialLoad) {
            // jump to the configured end of the list once after a reset
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(
                        AppConfig.scrollToEnd ? adapter.getItemCount() - 1 : 0
                    );
                    isInitialLoad = false;
                    recyclerView.setEmptyView(emptyView);
                }
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }

        // Ends the refresh indicator after every load, whichever branch ran above.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
