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

/**
 * Grid of one album's grouped images. The screen closes when the album turns out empty.
 */
public class AlbumGridPage extends AbstractAlbumFragment {
    private GridLayoutManager gridLayoutManager;
    private GroupImageAdapter adapter3;

    public AlbumGridPage(BaseActivity activity, GroupEntity album) {
        super(activity, album);
    }

    @Override
    public int scrollToEntity(ImageEntity entity) {
        // Returns 0 before the adapter exists and -1 when the entity is not in the grid.
        if (adapter3 == null || recyclerView == null) {
            return 0;
        }
        int index = adapter3.indexOf3(entity);
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
        return index;
    }

    @Override
    public void refreshContent() {
        if (adapter3 != null) {
            adapter3.exitSelectMode();
        }
    }

    @Override
    public void setSelectMode(boolean selected) {
        if (adapter3 != null) {
            adapter3.setAllSelected(selected);
        }
    }

    @Override
    public List getImages() {
        return adapter3.getImages();
    }

    @Override
    public ImageSelection getSelectController() {
        return adapter3.getSelectionManager();
    }

    @Override
    public List getSelectedImages() {
        return adapter3.getSelectionManager().getSelectedItems();
    }

    @Override
    protected void initAdapter() {
        // The span count comes from ToolSettings. updateColumns reapplies it later.
        gridLayoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        // Only the adapter, its spacing and the selection listener are guarded. The statements
        // after this block run on every call.
        if (adapter3 == null) {
            adapter3 = new GroupImageAdapter(activity, null);
            adapter3.bindLayout(slidingLayout, recyclerView);
            recyclerView.setAdapter(adapter3);
            recyclerView.addItemDecoration(new SpaceItemDecoration(2));
            adapter3.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new GridItemDecoration(activity, adapter3, adapter3));
        // 40dp offset handed to the recycler.
        recyclerView.setOffset(DensityUtil.dp2px(activity, 40.0F));
    }

    @Override
    public void refreshAdapter() {
        if (adapter3 != null) {
            adapter3.refresh();
        }
    }

    @Override
    public void updateColumns() {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount());
            // Refreshed so items rebind for the new span count.
            adapter3.refresh();
        }
    }

    @Override
    public void enterSelectMode() {
        if (adapter3 != null) {
            adapter3.enterSelectMode();
        }
    }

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
        // group must be non-null. Images are looked up by its bucket name.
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
        adapter3.setItems(items);
        // The empty view is attached only after the first non-empty result.
        recyclerView.setEmptyView(emptyView);
        ((AlbumPrivacyActivity) activity).updateState(adapter3.countImages(), adapter3.countUnflagged());
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Created once on first load, then shown after every load.
        if (adapter == null) {
            adapter = new ProgressHelper(activity);
        }
        adapter.show();
    }
}
