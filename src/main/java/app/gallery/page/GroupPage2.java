/*
 * Shows the images of one bucket in a selectable grid. The constructor inflates the views first
 * and then configures the recycler, which needs those views to exist. Media-change events received
 * while attached trigger a reload. The list that loadInBackground queries by bucket id and sort
 * type is what onDataLoaded casts back to a List; it fills the adapter, trims the shared selection
 * and then reveals the grid. Rotation events patch one listed entity in place instead of
 * reloading.
 */
package app.gallery.page;

import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.AppConfig;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.db.DataManager;
import app.model.EntityPosition;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import util.DensityUtil;

import java.util.List;

import bus.Subscribe;

public class GroupPage2 extends BasePage {
    private final GroupEntity group;
    private final int sortType;
    /**
     * The selection passed in by the caller; onDataLoaded removes entries that are no longer
     * loaded.
     */
    private final ImageSelection selection;
    private ImageGridAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private LottieAnimationView loadingView;
    private SlidingSelectLayout slidingSelectLayout;
    private View emptyView;

    public GroupPage2(BaseActivity base, ImageSelection selection, GroupEntity group, int sortType) {
        super(base);
        this.selection = selection;
        this.group = group;
        this.sortType = sortType;
        // initViews must run first, because setupRecycler uses the loadingView, recyclerView and
        // slidingSelectLayout that it assigns.
        initViews();
        setupRecycler();
    }

    private void setupRecycler() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        // The column count is read from ToolSettings once; nothing in this class updates it
        // afterwards.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created only once and tied to the sliding-select layout so dragging
        // across cells selects them.
        if (this.adapter == null) {
            this.adapter = new ImageGridAdapter(activity, this.recyclerView, selection);
            this.adapter.attachLayout(slidingSelectLayout, recyclerView);
            slidingSelectLayout.setSelectable(true);
            recyclerView.setAdapter(this.adapter);
        }
        recyclerView.addItemDecoration(new GridItemDecoration(activity, adapter, adapter));
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(LayoutIds.page_group_images, null);
        slidingSelectLayout = rootView.findViewById(ResourceIds.sliding_select_layout);
        loadingView = rootView.findViewById(ResourceIds.loading_view);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // 40 dp converted to pixels for the screen density.
        recyclerView.setEdgeOffset(DensityUtil.dp2px(activity, 40.0F));
        // Stays hidden behind the loading animation until onDataLoaded shows it.
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.empty_view);
    }

    @Override
    public int scrollToEntity(ImageEntity entity) {
        // A negative index means the entity is not listed; nothing scrolls, and the negative value
        // goes back to the caller.
        int position = this.adapter.indexOfEntity(entity);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }

    public int getCount() {
        return adapter.getImages().size();
    }

    public List getImages() {
        return adapter.getImages();
    }

    public void clearSelection() {
        adapter.refresh();
    }

    @Override
    public void attach(ViewGroup owner) {
        super.attach(owner);
        // Events arrive only between attach and detach; detach unregisters before the base
        // teardown so no event reaches a detached page.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public View getCurrentView() {
        // The activity's display mode is used as an adapter position; the holder is null when that
        // cell is not laid out, so off-screen or absent items yield null.
        int position = activity.getDisplayMode();
        if (position >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onImageRotate(EntityPosition entityPosition) {
        ImageEntity imageEntity;
        // Copies the new date, size and rotation onto the listed instance at the index that
        // indexOfEntity finds, so only that cell redraws and no reload is needed.
        if ((imageEntity = entityPosition.getEntity()) != null && adapter != null) {
            int position = adapter.indexOfEntity(imageEntity);
            if (position >= 0) {
                try {
                    ImageEntity listedEntity = (ImageEntity) adapter.getDataCount().get(position);
                    listedEntity.setDateTaken(imageEntity.getDateTaken());
                    listedEntity.setLastModified(imageEntity.getLastModified());
                    listedEntity.setWidth(imageEntity.getWidth());
                    listedEntity.setHeight(imageEntity.getHeight());
                    listedEntity.setRotation(imageEntity.getRotation());
                    adapter.notifyItemChanged(position);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        return DataManager.getInstance().queryGroupImages(group.getBucketId(), sortType);
    }

    @Override
    protected void onDataLoaded(Object result) {
        List images = (List) result;
        adapter.setItems(images);
        // Drops selected entries that no longer appear in the reloaded list.
        selection.retainSelected(adapter.getImages());
        // Posted so it runs after the new items are applied; with reverseOrder and 50 items it
        // targets index 49, otherwise index 0.
        recyclerView.post(() -> this.recyclerView.scrollToPosition(AppConfig.reverseOrder ? GroupPage2.this.adapter.getItemCount() - 1 : 0));
        // Posted after the scroll, so the queue hides the loader and shows the grid only once that
        // scroll has run.
        recyclerView.post(() -> {
            this.loadingView.cancelAnimation();
            this.loadingView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.recyclerView.setEmptyView(this.emptyView);
        });
    }
}
