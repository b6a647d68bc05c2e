/*
 * Displays one album's images as a grid and routes paging, selection and scrolling requests to a
 * GroupImageAdapter. loadInBackground groups the images stored under the album's bucket name.
 * BasePage then hands that result to onDataLoaded on the UI thread, which fills the adapter,
 * reports image counts to the hosting AlbumPrivacyActivity, and closes the screen when the album
 * is empty. The selection getters and onDataLoaded use imageAdapter without a null check, so they
 * rely on initAdapter having created it first.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.adapter.GroupImageAdapter;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import repository.BucketRepository;
import app.helper.ProgressHelper;

import util.DensityUtil;

import java.util.List;

public class AlbumGridPage extends AbstractAlbumFragment {
    private GridLayoutManager gridLayoutManager;
    private GroupImageAdapter imageAdapter;

    public AlbumGridPage(BaseActivity activity, GroupEntity album) {
        super(activity, album);
    }

    /**
     * Returns 0 while the views are not ready; otherwise returns the adapter's position for the
     * entity, and scrolls there only when that position is non-negative.
     */
    @Override
    public int scrollToEntity(ImageEntity entity) {
        if (imageAdapter == null || recyclerView == null) {
            return 0;
        }
        int index = imageAdapter.positionOf(entity);
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
        return index;
    }

    /**
     * Refreshing here only leaves select mode; the item data is untouched.
     */
    @Override
    public void refreshContent() {
        if (imageAdapter != null) {
            imageAdapter.exitSelectMode();
        }
    }

    @Override
    public void setSelectMode(boolean selected) {
        if (imageAdapter != null) {
            imageAdapter.setAllSelected(selected);
        }
    }

    @Override
    public List getImages() {
        return imageAdapter.getImages();
    }

    @Override
    public ImageSelection getSelectController() {
        return imageAdapter.getSelectionManager();
    }

    @Override
    public List getSelectedImages() {
        return imageAdapter.getSelectionManager().getSelectedItems();
    }

    /**
     * The grid layout manager, GridItemDecoration and offset are applied on every call with the
     * current column count, but the adapter, its SpaceItemDecoration and the selection listener
     * are set up only when no adapter exists yet.
     */
    @Override
    protected void initAdapter() {
        gridLayoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        if (imageAdapter == null) {
            imageAdapter = new GroupImageAdapter(activity, null);
            imageAdapter.bindLayout(slidingLayout, recyclerView);
            recyclerView.setAdapter(imageAdapter);
            recyclerView.addItemDecoration(new SpaceItemDecoration(2));
            imageAdapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new GridItemDecoration(activity, imageAdapter, imageAdapter));
        // The offset is 40dp in pixels, e.g. 120px at a density factor of 3.
        recyclerView.setOffset(DensityUtil.dp2px(activity, 40.0F));
    }

    @Override
    public void refreshAdapter() {
        if (imageAdapter != null) {
            imageAdapter.refresh();
        }
    }

    /**
     * Applies a changed column setting in place; refresh makes the adapter rebind its items for
     * the new span count.
     */
    @Override
    public void updateColumns() {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount());
            imageAdapter.refresh();
        }
    }

    @Override
    public void enterSelectMode() {
        if (imageAdapter != null) {
            imageAdapter.enterSelectMode();
        }
    }

    /**
     * The value from activity.getDisplayMode is used as an adapter position; null is returned when
     * it is negative or that row has no bound holder.
     */
    @Override
    public View getCurrentView() {
        int index = activity.getDisplayMode();
        if (index >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    protected Object loadInBackground() {
        return AlbumHelper.groupImages(BucketRepository.getInstance().getImages(group.getBucketName()));
    }

    @Override
    protected void onDataLoaded(Object result) {
        List items = (List) result;
        // An empty album closes the screen
        if (items.isEmpty()) {
            activity.finish();
            return;
        }
        imageAdapter.setItems(items);
        recyclerView.setEmptyView(emptyView);
        ((AlbumPrivacyActivity) activity).updateState(imageAdapter.countImages(), imageAdapter.countUnflagged());
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The ProgressHelper kept in the inherited adapter field is created once and shown after
        // each load.
        if (adapter == null) {
            adapter = new ProgressHelper(activity);
        }
        adapter.show();
    }
}
