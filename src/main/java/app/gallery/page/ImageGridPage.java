/*
 * Shows the albums from AlbumHelper.getMainAlbums in a grid through PickGroupAdapter, inside an
 * AutoRefreshLayout. The views are looked up before the RecyclerView is configured. Each load
 * result goes to the adapter and ends the refresh indicator. While the page is attached,
 * IndexedEntity and MediaDataChangeEvent events reload it.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.PickGroupAdapter;
import app.album.AlbumHelper;
import app.album.ToolSettings;
import app.model.IndexedEntity;
import app.model.MediaDataChangeEvent;
import app.model.MainThreadEventBus;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import util.DensityUtil;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

import bus.Subscribe;

public class ImageGridPage extends BasePage {

    private PickGroupAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;

    /**
     * initializeComponents must run first, since configureRecyclerView uses the RecyclerView it
     * finds.
     */
    public ImageGridPage(BaseActivity activity) {
        super(activity);
        initializeComponents();
        configureRecyclerView();
    }

    /**
     * The column count comes from ToolSettings.getEffectiveMode(). Padding is 2dp converted to
     * pixels, while SpaceItemDecoration receives a raw 4.
     */
    private void configureRecyclerView() {
        recyclerView.setHasFixedSize(false);

        int padding = DensityUtil.dp2px(activity, 2.0f);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.addItemDecoration(new SpaceItemDecoration(4));

        GridLayoutManager layoutManager = new GridLayoutManager(
            activity,
            ToolSettings.getInstance().getEffectiveMode()
        );
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PickGroupAdapter(activity);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
    }

    private void initializeComponents() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.layout_refresh_list, null);
        refreshLayout = (AutoRefreshLayout) rootView.findViewById(ResourceIds.refresh_layout);
        recyclerView = (GalleryRecyclerView) rootView.findViewById(ResourceIds.recycler_view);
        refreshLayout.setTargetView(recyclerView);

        View emptyView = rootView.findViewById(ResourceIds.empty_view);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        MainThreadEventBus.getInstance().register(this);
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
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
    protected Object loadInBackground() {
        return AlbumHelper.getMainAlbums(activity);
    }

    /**
     * Clears the refresh indicator after every load, once the new album list is in the adapter.
     */
    @Override
    protected void onDataLoaded(Object data) {
        adapter.setGroups((List) data);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
