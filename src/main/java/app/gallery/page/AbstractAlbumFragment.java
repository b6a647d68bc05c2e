/*
 * Base page for a privacy album view. The constructor inflates a layout holding a refresh layout,
 * a sliding-select layout, a recycler list and an empty view, then calls the subclass's
 * initAdapter. Subclasses supply the list, the adapter and the selection controller through the
 * abstract methods, and they register the page as the selection listener. Selection callbacks pass
 * the selected count and the mode to the hosting activity, cast to AlbumPrivacyActivity, so the
 * page must be hosted by that activity type.
 */
package app.gallery.page;

import android.view.View;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.gallery.PrivacyState;
import app.album.ImageSelection;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.helper.ProgressHelper;

import java.util.List;

public abstract class AbstractAlbumFragment extends BaseContentPage implements ImageSelection.SelectionListener {

    protected AutoRefreshLayout refreshLayout;
    protected SlidingSelectLayout slidingLayout;
    protected GalleryRecyclerView recyclerView;
    protected View emptyView;
    protected ProgressHelper adapter;
    /**
     * Fixed at construction; subclasses read it when they load data.
     */
    protected final GroupEntity group;

    public AbstractAlbumFragment(BaseActivity baseActivity, GroupEntity groupEntity) {
        super(baseActivity);
        group = groupEntity;
        // initAdapter runs inside this constructor, before any subclass constructor body, so
        // subclass implementations can rely only on the views set up by initViews.
        initViews();
        initAdapter();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(LayoutIds.fragment_album_privacy, null);

        refreshLayout = rootView.findViewById(ResourceIds.refresh_layout);
        slidingLayout = rootView.findViewById(ResourceIds.sliding_select_layout);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.setVisibility(View.GONE);

        emptyView = rootView.findViewById(ResourceIds.empty_view);
        // A placeholder group that carries only the localized empty message, so the shared
        // empty-view binder has text to show without a real album.
        GroupEntity dummy = new GroupEntity(12, activity.getString(StringIds.empty_message));
        PrivacyState.bindEmptyView(emptyView, dummy);
    }

    public abstract void setSelectMode(boolean enabled);
    public abstract List getImages();
    public abstract ImageSelection getSelectController();
    public abstract List getSelectedImages();
    protected abstract void initAdapter();
    public abstract void refreshAdapter();
    public abstract void updateColumns();
    public abstract void enterSelectMode();

    @Override
    public void onCountChanged(int count) {
        ((AlbumPrivacyActivity) activity).updateSelectCount(count);
    }

    @Override
    public void onModeChanged(boolean active) {
        // The refresh layout is told that selection is active, alongside the activity's own
        // select-mode UI.
        refreshLayout.setSelecting(active);
        ((AlbumPrivacyActivity) activity).updateSelectMode(active);
    }

    @Override
    public void onSelectionCleared() {
        refreshAdapter();
    }

    @Override
    public boolean isCacheable() {
        ImageSelection controller = getSelectController();
        // While selecting, the call runs refreshContent and returns true to report that it was
        // handled; otherwise it returns false and changes nothing.
        if (controller.isSelectionMode()) {
            refreshContent();
            return true;
        }
        return false;
    }
}
