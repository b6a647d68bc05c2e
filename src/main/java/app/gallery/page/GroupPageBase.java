/*
 * Base for pages that show one group's images. The constructor inflates the page layout and wires
 * the pull-to-refresh, the grid layout and the tip view, then asks the subclass to set up its
 * adapter. Subclasses supply the image list, the selection source and select-mode handling. This
 * class forwards selection callbacks to the hosting AlbumImageActivity and calls reloadData when
 * the selection is cleared.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.album.ImageSelection;
import app.album.ToolSettings;

import app.gallery.PrivacyState;
import app.gallery.db.MediaDatabase;
import app.gallery.sync.SyncManager;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import java.util.List;

public abstract class GroupPageBase extends BaseContentPage implements ImageSelection.SelectionListener {
    protected GroupEntity group;
    protected int mode;
    protected GalleryRecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected LottieAnimationView loadingView;
    protected View emptyView;
    protected SlidingSelectLayout selectLayout;
    protected AutoRefreshLayout refreshLayout;
    protected boolean firstLoad;

    /**
     * initViews must run before setupAdapter, which uses the views. setupAdapter runs while the
     * subclass is still being built, so the subclass's field initializers and constructor body
     * have not run yet.
     */
    public GroupPageBase(BaseGalleryActivity baseActivity, GroupEntity groupEntity, int i) {
        super(baseActivity);

        group = groupEntity;
        mode = i;
        initViews();
        setupAdapter();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.group_image_page, null);
        selectLayout = rootView.findViewById(ResourceIds.sliding_select_layout);
        loadingView = rootView.findViewById(ResourceIds.loading_view);
        refreshLayout = rootView.findViewById(ResourceIds.auto_refresh_layout);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        refreshLayout.setScrollTarget(recyclerView);
        // A pull to refresh starts a sync and reloads the media database instead of reloading this
        // page directly.
        refreshLayout.setOnRefreshListener(() -> {
            SyncManager.syncNow();
            MediaDatabase.getInstance().reload();
        });
        // The column count comes from ToolSettings; subclasses reset it when a column event
        // arrives.
        layoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setVisibility(View.GONE);

        emptyView = rootView.findViewById(ResourceIds.tip_layout);
        PrivacyState.setupTip(emptyView, group);
    }

    public abstract void setEditMode(boolean b);

    public abstract List getImages();

    public abstract ImageSelection getDataSource();

    public ImageSelection getSelector() { return getDataSource(); }

    public abstract List getSelectedImages();

    @Override
    public void onCountChanged(int i) {
        ((AlbumImageActivity) activity).onSelectCountChanged(i);
    }

    @Override
    public void onModeChanged(boolean enabled) {
        refreshLayout.setRefreshEnabled(enabled);
        ((AlbumImageActivity) activity).switchToolbar(enabled);
    }

    protected abstract void setupAdapter();

    protected abstract void reloadData();

    public abstract void enterSelectMode();

    public abstract void exitSelectMode();

    @Override
    public void onSelectionCleared() {
        reloadData();
    }

    /**
     * Keeps the bottom padding, the footer height and the sliding-select offset equal. Does
     * nothing before the recycler view exists.
     */
    public void setBottomPadding(int i) {
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, i);
            recyclerView.setFooterHeight(i);
            selectLayout.setBottomOffset(i);
        }
    }

    /**
     * A subclass's loader fills this holder and its result handler reads it back; GroupImagePage
     * fills images and extras.
     */
    static class PageData {
        List sections;
        List images;
        List extras;
    }
}
