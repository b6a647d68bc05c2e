/*
 * Shows the images of one group in a grid and keeps the list in step with bus events. loadWith
 * gathers the sorted images, the stored albums and the group's cover path into a PageData.
 * onResult then hands the images to the ImageAdapter, updates the hosting AlbumImageActivity and
 * hides the loading animation. The adapter also holds the selection state that the select-mode,
 * edit-mode and getter methods read and change. Events arrive only between attach and detach,
 * which register and unregister the page on MainThreadEventBus.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.album.ToolSettings;

import bus.Subscribe;

import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.gallery.adapter.ImageAdapter;

import app.model.EntityPosition;
import app.model.ExitAlbumEvent;
import app.model.FlagConfig;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class GroupImagePage extends GroupPageBase {
    /**
     * The super constructor assigns this through setupAdapter before this class's field
     * initializers run. Because the field has no initializer, that value is kept.
     */
    private ImageAdapter adapter;
    /**
     * Set by updateSortType. When true, onImageRotate also copies the event's position into the
     * entry's date added.
     */
    private boolean dateSort = false;
    private boolean loadFlag;

    public GroupImagePage(BaseGalleryActivity activity, GroupEntity groupEntity,
                          int mode) {
        super(activity, groupEntity, mode);
        // Set after super returns, so the first onResult scrolls to the start or end before the
        // header is added.
        firstLoad = true;
        updateSortType();
    }

    /**
     * A positive per-group sort type overrides the global album setting. Group type 0 with global
     * type 2 gives dateSort true, while group type 3 gives false whatever the global value.
     */
    private void updateSortType() {
        int sortType = group.getImageSortType() > 0 ?
                group.getImageSortType() : AppSettings.getInstance().getAlbumImageSortType();
        dateSort = sortType == 2;
    }

    @Override
    protected void onResult(Object o, Object o2) {
        // o is the Boolean that enables selection in the activity, and o2 is the PageData built by
        // loadWith.
        PageData data = (PageData) o2;
        adapter.setItems(data.images);
        boolean flag = loadFlag = (Boolean) o;
        ((AlbumImageActivity) activity).setSelectionEnabled(flag);
        AlbumHelper.pendingGroups = data.extras;
        // The first scroll is posted so it runs after the new items are laid out. It goes to the
        // last item when reverseOrder is set and to the first otherwise, and only then clears
        // firstLoad and adds the header.
        if (firstLoad) {
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0);
                firstLoad = false;
                recyclerView.addHeaderView(emptyView);
            });
        } else {
            recyclerView.addHeaderView(emptyView);
        }
        if (data.images.isEmpty() && (group.getAlbumId() == 0 || group.getAlbumId() == 6)) {
            ((AlbumImageActivity) activity).finishIfNotLaunched();
        }
        // The subtitle gets the flagged and unflagged counts; for 10 images with 3 flagged it
        // receives 3 and 7.
        int flaggedCount = adapter.countFlagged();
        ((AlbumImageActivity) activity).updateSubtitle(flaggedCount, data.images.size() - flaggedCount);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        ((AlbumImageActivity) activity).refreshCover();
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public int scrollToEntity(ImageEntity imageEntity) {
        // The adapter index is negative when the image is not listed; the page scrolls only for a
        // found index.
        int position = adapter.indexOfImage(imageEntity);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }

    @Override
    public void setEditMode(boolean b) {
        adapter.setAllSelected(b);
    }

    @Override
    public List getImages() {
        return adapter.getItems();
    }

    @Override
    public ImageSelection getDataSource() {
        return adapter.getSelectionManager();
    }

    @Override
    public List getSelectedImages() {
        return adapter.getSelectionManager().getSelectedItems();
    }

    @Override
    protected void setupAdapter() {
        // The adapter is built once, but binding, assignment and the loading animation repeat on
        // each call; onResult stops the animation.
        if (adapter == null) {
            adapter = new ImageAdapter(activity, group);
            adapter.getSelectionManager().setListener(this);
        }
        adapter.bindLayout(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    @Override
    protected void reloadData() {
        adapter.refreshChecks();
    }

    @Override
    public void enterSelectMode() {
        adapter.enterSelectMode();
    }

    @Override
    public void exitSelectMode() {
        adapter.exitSelectMode();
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

    @Override
    public View getCurrentView() {
        // The activity's display mode value serves as the adapter position. Returns null when that
        // value is negative or the holder is not laid out.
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
    public void onColumnsChange(FlagConfig event) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDataChange(IndexedEntity event) {
        // The sort type is recomputed before reloading, so later rotate events use the current
        // setting.
        updateSortType();
        reload();
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onExitAlbum(ExitAlbumEvent event) {
        activity.finish();
    }

    @Subscribe
    public void onImageRotate(EntityPosition event) {
        ImageEntity image = event.getEntity();
        if (image == null || adapter == null) {
            return;
        }
        // Incremented for every rotate event that carries an image, even one this page does not
        // list.
        skipCount++;
        int index = adapter.indexOfImage(image);
        if (index >= 0) {
            // Any exception from the lookup or the setters is swallowed, and notifyItemChanged is
            // then skipped.
            try {
                // Copy the rotated image's updated attributes onto the listed entry
                ImageEntity target = (ImageEntity) adapter.getItems().get(index);
                if (dateSort) {
                    target.setDateAdded(event.getPosition());
                }
                target.setDateTaken(image.getDateTaken());
                target.setWidth(image.getWidth());
                target.setHeight(image.getHeight());
                target.setRotation(image.getRotation());
                adapter.notifyItemChanged(index);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void reload() {
        loadAsync(AppConfig.RELOAD);
    }


    @Override
    protected Object loadWith(Object o) {
        PageData data = new PageData();
        data.images = AlbumHelper.getGroupImagesSorted(group, mode, true);
        data.extras = AlbumHelper.getStoredAlbums();
        // Besides filling PageData, this sets the group's path to the resolved cover, which
        // onResult's refreshCover call follows.
        String coverPath = AlbumHelper.resolveCoverPath(group, mode);
        group.setPath(coverPath);
        return data;
    }

    @Override
    public boolean isCacheable() {
        // Being in selection mode counts as handled: select mode is exited and true returned;
        // otherwise the result is false.
        if (getDataSource().isSelectionMode()) {
            exitSelectMode();
            return true;
        }
        return false;
    }
}
