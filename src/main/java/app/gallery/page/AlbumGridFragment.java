/*
 * Grid page for a privacy album, built on the base page's views. loadInBackground reads the
 * album's images from the bucket repository and sorts them. onDataLoaded hands them to an
 * ImageAdapter, reports the hidden and visible counts to the hosting activity, stops the refresh
 * indicator and updates the progress helper. Most other methods delegate to the adapter and its
 * selection manager, and several guard against an adapter that was never created.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.AppSettings;
import app.gallery.adapter.ImageAdapter;

import app.helper.ProgressHelper;

import java.util.List;

import repository.BucketRepository;

public class AlbumGridFragment extends AbstractAlbumFragment {

    private ImageAdapter imageAdapter;
    private GridLayoutManager layoutManager;

    public AlbumGridFragment(BaseActivity baseActivity, GroupEntity groupEntity) {
        super(baseActivity, groupEntity);
    }

    @Override
    public int scrollToEntity(ImageEntity target) {
        // Returns 0 instead of a search result when the adapter or list is not set up; otherwise
        // it returns the adapter's index, scrolling only when that index is not negative.
        if (imageAdapter == null || recyclerView == null) {
            return 0;
        }
        int idx = imageAdapter.indexOfImage(target);
        if (idx >= 0) {
            recyclerView.scrollToPosition(idx);
        }
        return idx;
    }

    @Override
    public void refreshContent() {
        if (imageAdapter != null) {
            imageAdapter.exitSelectMode();
        }
    }

    @Override
    public void setSelectMode(boolean active) {
        if (imageAdapter != null) {
            imageAdapter.setAllSelected(active);
        }
    }

    @Override
    public List getImages() {
        return imageAdapter.getItems();
    }

    @Override
    public ImageSelection getSelectController() {
        return imageAdapter.getSelectionManager();
    }

    @Override
    public List getSelectedImages() {
        return imageAdapter.getSelectionManager().getSelectedItems();
    }

    @Override
    protected void initAdapter() {
        // The column count comes from the tool settings. The layout manager is rebuilt on every
        // call, but the adapter, the spacing decoration and the listener are set up only once, so
        // decorations do not stack.
        layoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(layoutManager);
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(activity, null);
            imageAdapter.bindLayout(slidingLayout, recyclerView);
            recyclerView.setAdapter(imageAdapter);
            recyclerView.addItemDecoration(new SpaceItemDecoration(2));
            imageAdapter.getSelectionManager().setListener(this);
        }
    }

    @Override
    public void refreshAdapter() {
        if (imageAdapter != null) {
            imageAdapter.refreshChecks();
        }
    }

    @Override
    public void updateColumns() {
        if (layoutManager != null) {
            layoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount());
            // Rebinding every cell lets the items resize to the new column count.
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void enterSelectMode() {
        if (imageAdapter != null) {
            imageAdapter.enterSelectMode();
        }
    }

    @Override
    public View getCurrentView() {
        // The activity's display-mode value is used as the adapter position to look up; a negative
        // value, or an item that is not currently bound, gives null.
        int pos = activity.getDisplayMode();
        if (pos >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
            if (vh != null) {
                return vh.itemView;
            }
        }
        return null;
    }

    @Override
    protected Object loadInBackground() {
        String bucket = group.getBucketName();
        List items = BucketRepository.getInstance().queryImages(bucket, true);

        // the album's own sort order wins over the global setting
        int sortType;
        boolean sortDesc;
        // Example: an album sort type of 0 falls through to the global privacy-grid sort type and
        // direction, while any positive type uses the album's own type and its descending flag.
        if (group.getImageSortType() > 0) {
            sortType = group.getImageSortType();
            sortDesc = group.isImageSortDesc();
        } else {
            sortType = AppSettings.getInstance().getPrivateGridSortType();
            sortDesc = AppSettings.getInstance().isPrivacyGridSortReverse();
        }

        AlbumHelper.sortImages(items, sortType, sortDesc);
        return items;
    }

    @Override
    protected void onDataLoaded(Object result) {
        List items = (List) result;
        // An album with no images closes the activity instead of showing an empty grid.
        if (items.isEmpty()) {
            activity.finish();
            return;
        }

        imageAdapter.setItems(items);
        recyclerView.setEmptyView(emptyView);

        // Example: five items with two hidden report setImageCounts(2, 3).
        int hiddenCount = 0;
        for (Object it : items) {
            if (((ImageEntity) it).isHidden()) {
                hiddenCount++;
            }
        }
        ((AlbumPrivacyActivity) activity).setImageCounts(hiddenCount, items.size() - hiddenCount);

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // The helper is created on the first load only and is updated after every load.
        if (adapter == null) {
            adapter = new ProgressHelper(activity);
        }
        adapter.update();
    }
}
