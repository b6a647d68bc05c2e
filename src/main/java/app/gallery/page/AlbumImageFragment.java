/*
 * Sectioned image page for one album group in a given mode. reload calls loadAsync. loadWith
 * builds a PageData of sections from DataManager plus the stored albums, and writes the group's
 * cover path into the group. onResult then fills a GroupImageAdapter, passes the selection flag,
 * the subtitle counts and the cover refresh to the hosting AlbumImageActivity, and hides the
 * loading animation. While attached, the page listens on the main-thread event bus: column events
 * re-lay out the list, data and date-view events reload it, and rotation events patch one item in
 * place.
 */
package app.gallery.page;

import app.gallery.db.DataManager;
import app.gallery.AppConfig;
import app.gallery.adapter.GroupImageAdapter;
import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.model.DateViewChangeEvent;
import app.model.EntityPosition;
import app.model.ExitAlbumEvent;
import app.model.FlagConfig;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;

import util.DensityUtil;

import java.util.List;

import bus.Subscribe;

public class AlbumImageFragment extends GroupPageBase {

    private GroupImageAdapter adapter;
    private boolean selectionEnabled;

    public AlbumImageFragment(BaseGalleryActivity baseActivity, GroupEntity groupEntity, int mode) {
        super(baseActivity, groupEntity, mode);
        // Marks the first result so that onResult scrolls once to the start or the end of the
        // list.
        firstLoad = true;
    }

    @Override
    protected void onResult(Object flag, Object result) {
        PageData pageData = (PageData) result;

        adapter.setItems(pageData.sections);
        // The flag is read as a boolean selection switch and passed on to the activity.
        selectionEnabled = (boolean) flag;
        ((AlbumImageActivity) activity).setSelectionEnabled(selectionEnabled);

        // Stored in a static field of AlbumHelper, so it is shared beyond this page.
        AlbumHelper.pendingGroups = pageData.extras;
        if (firstLoad) {
            // on the first load, jump to the first or last item once the list is laid out
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(AppConfig.scrollToLast ? adapter.getItemCount() - 1 : 0);
                firstLoad = false;
                recyclerView.setEmptyView(emptyView);
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }

        // For album ids 0 and 6, an empty result calls the activity's finishIfNotLaunched.
        if (pageData.sections.isEmpty() && (group.getAlbumId() == 0 || group.getAlbumId() == 6)) {
            ((AlbumImageActivity) activity).finishIfNotLaunched();
        }

        ((AlbumImageActivity) activity).updateSubtitle(adapter.countSpecialImages(), adapter.countUnflagged());

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        ((AlbumImageActivity) activity).refreshCover();

        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public int scrollToEntity(ImageEntity target) {
        int idx = adapter.indexOfEntity(target);
        if (idx >= 0) {
            recyclerView.scrollToPosition(idx);
        }
        return idx;
    }

    @Override
    public void setEditMode(boolean select) {
        adapter.setAllSelected(select);
    }

    @Override
    public List getImages() {
        return adapter.getImages();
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
        // Only the adapter and its listener are created once; binding, the decoration and the
        // bottom spacing run on every call.
        if (adapter == null) {
            adapter = new GroupImageAdapter(activity, group);
            adapter.getSelectionManager().setListener(this);
        }
        adapter.bindLayout(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridItemDecoration(activity, adapter, adapter));
        // Leaves 40 dp, converted to pixels for the screen, below the last row.
        recyclerView.setBottomSpace(DensityUtil.dp2px(activity, 40.0F));

        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    @Override
    protected void reloadData() {
        adapter.refresh();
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
    public void attach(ViewGroup parent) {
        super.attach(parent);
        // Registering after the base attach means the handlers run only on an attached page.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        // Unregistering first keeps the handlers from running during the base detach.
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public View getCurrentView() {
        // The activity's display-mode value doubles as the adapter position; a negative value, or
        // an item that is not bound, gives null.
        int pos = activity.getDisplayMode();
        if (pos >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
            if (vh != null) {
                return vh.itemView;
            }
        }
        return null;
    }

    @Subscribe
    public void onColumnsChange(FlagConfig event) {
        // Setting the span count and then refreshing the adapter re-lays out every section for the
        // new column count; before setup, the event is ignored.
        if (layoutManager != null) {
            layoutManager.setSpanCount(ToolSettings.getInstance().getEffectiveCount());
            adapter.refresh();
        }
    }

    @Subscribe
    public void onDataChange(IndexedEntity event) {
        // Indexed-entity, media-change and date-view events all trigger a full reload.
        reload();
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onExitAlbum(ExitAlbumEvent event) {
        activity.finish();
    }

    @Subscribe
    public void onImageRotate(EntityPosition event) {
        // Copies the rotated entity's orientation, modified time, dimensions and file size onto
        // the adapter's own instance, then rebinds only that cell.
        ImageEntity target = event.getEntity();
        if (target != null && adapter != null) {
            int idx = adapter.indexOfEntity(target);
            if (idx >= 0) {
                // Any exception from the lookup or the cast is swallowed, so the handler just ends
                // without rebinding.
                try {
                    ImageEntity current = (ImageEntity) adapter.getDataCount().get(idx);
                    current.setOrientation(target.getOrientation());
                    current.setModifiedTime(target.getModifiedTime());
                    current.setWidth(target.getWidth());
                    current.setHeight(target.getHeight());
                    current.setFileSize(target.getFileSize());
                    adapter.notifyItemChanged(idx);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void reload() {
        loadAsync(AppConfig.loadFlag);
    }

    @Override
    protected Object loadWith(Object arg) {
        // Ignores its argument. Writing the resolved cover path into the group changes that shared
        // object, so later readers of the group see the new path.
        PageData pageData = new PageData();
        pageData.sections = DataManager.getInstance().querySections(group, mode);
        pageData.extras = AlbumHelper.getStoredAlbums();

        String coverPath = AlbumHelper.resolveCoverPath(group, mode);
        group.setPath(coverPath);
        return pageData;
    }

    @Override
    public boolean isCacheable() {
        // When selection mode is on, the call exits it and returns true to report that it was
        // handled; otherwise it returns false without changes.
        if (getDataSource().isSelectionMode()) {
            exitSelectMode();
            return true;
        }
        return false;
    }
}
