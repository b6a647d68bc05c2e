/*
 * Shows the photos of one Story in a grid where photos can be picked by tapping or sliding, inside
 * a MemoryAddActivity. The constructor builds the views and then the recycler, and a loading
 * animation plays until onDataLoaded swaps it for the grid. The ImageSelection passed in is shared
 * with the adapter, and its selected count drives the activity title after each load. While the
 * page is attached, EntityPosition events copy the new metadata of an edited image into the
 * matching grid item.
 */
package app.gallery.page;

import app.gallery.db.DataManager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.EntityPosition;
import app.model.MainThreadEventBus;

import app.gallery.adapter.ImageSelectAdapter;

import app.album.ToolSettings;
import app.album.ImageSelection;

import app.resources.R;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import util.DensityUtil;

import bus.Subscribe;

import java.util.List;

public class MemoryGridPage extends BasePreviewPage {

    private GalleryRecyclerView recyclerView;
    private ImageSelectAdapter photoAdapter;
    private GridLayoutManager gridLayoutManager;
    private View emptyView;
    private final ImageSelection listener;
    private final Story story;
    private SlidingSelectLayout selectLayout;
    private LottieAnimationView loadingAnimation;

    /**
     * listener and story are assigned before initRecycler, because the adapter is built from them
     * there.
     */
    public MemoryGridPage(BasePreviewActivity context, ImageSelection listener, Story story) {
        super(context);
        this.listener = listener;
        this.story = story;
        initViews();
        initRecycler();
    }

    private void initRecycler() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        // The span count comes from the tool settings' effective count, not from the default mode
        // used by the album pages.
        GridLayoutManager lm = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        gridLayoutManager = lm;
        recyclerView.setLayoutManager(lm);
        // The null check makes the adapter, its sliding-select binding and setAdapter happen once
        // per adapter instance.
        if (photoAdapter == null) {
            ImageSelectAdapter imageSelectAdapter = new ImageSelectAdapter(activity, listener, story);
            photoAdapter = imageSelectAdapter;
            imageSelectAdapter.bindLayout(selectLayout, recyclerView);
            selectLayout.setSlidingEnabled(true);
            recyclerView.setAdapter(photoAdapter);
        }
        ImageSelectAdapter imageSelectAdapter2 = photoAdapter;
        recyclerView.addItemDecoration(new GridItemDecoration(activity, imageSelectAdapter2, imageSelectAdapter2));
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.gallery_fragment_memory_normal, null);
        selectLayout = rootView.findViewById(R.id.memory_select_layout);
        loadingAnimation = rootView.findViewById(R.id.empty_loading);
        recyclerView = rootView.findViewById(R.id.album_detail_recycler_view);
        // The recycler starts hidden and is revealed only in onDataLoaded, leaving the loading
        // animation alone on screen.
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setBottomOffset(DensityUtil.dpToPx(activity, 40));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.album_detail_empty_view);
    }

    @Override
    public int scrollToEntity( ImageEntity item) {
        // Returns the adapter index, or a negative value when the entity is absent, in which case
        // no scroll happens.
        int position = photoAdapter.indexOf(item);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }

    public void refreshAdapter() {
        photoAdapter.refresh();
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public View getCurrentView() {
        // The activity's display mode is used as the adapter position. A negative value, or a
        // position with no laid-out holder, gives null.
        int position = activity.getDisplayMode();
        if (position < 0 || recyclerView == null) return null;
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        return viewHolder != null ? viewHolder.itemView : null;
    }

    @Subscribe
    public void onImageRotate(EntityPosition event) {
        ImageEntity imageEntity = event.getEntity();
        // Ignores events without an entity or that arrive before the adapter exists.
        if (imageEntity == null || photoAdapter == null) return;
        int indexOf = photoAdapter.indexOf(imageEntity);
        if (indexOf >= 0) {
            try {
                // The fields of the event's entity are copied onto the adapter's own instance, and
                // only that one position is redrawn. Any exception from the lookup or the cast
                // leaves the grid unchanged.
                ImageEntity item = (ImageEntity) photoAdapter.getItems().get(indexOf);
                item.setDateTaken(imageEntity.getDateTaken());
                item.setPath(imageEntity.getPath());
                item.setWidth(imageEntity.getWidth());
                item.setHeight(imageEntity.getHeight());
                item.setSize(imageEntity.getSize());
                photoAdapter.notifyItemChanged(indexOf);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        // count is the story's total image count and items is its photo list; setData takes both.
        MemoryLoadResult result = new MemoryLoadResult();
        result.count = DataManager.getInstance().queryStoryImages(story.getId()).size();
        result.items = DataManager.getInstance().queryStoryPhotos(story.getId());
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // This page never consumes the back press.
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        MemoryLoadResult result = (MemoryLoadResult) data;
        final List items = result.items;
        photoAdapter.setData(items, result.count);
        // Posting moves the reveal to a later pass of the UI message queue, after setData. The
        // empty view is attached only at reveal time.
        this.recyclerView.post(() -> {
            loadingAnimation.cancelAnimation();
            loadingAnimation.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyView);
        });
        ((MemoryAddActivity) activity).updateTitle(listener.getSelectedItems().size());
    }

    /**
     * Carries both results from loadInBackground to onDataLoaded as a single object.
     */
    static class MemoryLoadResult {
        List items;
        int count;
    }
}
