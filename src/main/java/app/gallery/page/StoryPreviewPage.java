/*
 * Browses a Story's media on two levels: a grid of groups through AlbumGroupAdapter, then a grid
 * of selectable photos through ImageSelectAdapter, which shares the passed ImageSelection. One
 * RecyclerView serves both levels. enterDetail swaps its adapter, layout manager and decorations,
 * and onBackPressed swaps them back. groupStack holds the groups entered through pushGroup and
 * decides what loadInBackground lists. directoryStack saves the scroll position of each level so
 * going back restores it. openGroup loads photos on the IO executor through StoryLoadTask, which
 * calls enterDetail on the UI thread.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.EntityPosition;
import app.model.MainThreadEventBus;

import app.gallery.AppConfig;
import app.gallery.PrivacyState;
import app.gallery.adapter.AlbumGroupAdapter;
import app.gallery.adapter.ImageSelectAdapter;

import app.album.AlbumHelper;
import app.album.ToolSettings;
import app.album.ImageSelection;

import app.resources.R;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.CollectionUtil;

import util.DensityUtil;

import bus.Subscribe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import executor.AppExecutors;

public class StoryPreviewPage extends BasePreviewPage {

    private GalleryRecyclerView recyclerView;
    private AlbumGroupAdapter directoryAdapter;
    private ImageSelectAdapter photoAdapter;
    private SpaceItemDecoration spacing;
    private SpaceItemDecoration detailSpacing;
    private GridItemDecoration headerDecoration;
    /**
     * linearLayoutManager is the grid for the group level, and gridLayoutManager is the grid for
     * the photo level.
     */
    private GridLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private View emptyView;
    private final ImageSelection selection;
    private Story story;
    private SlidingSelectLayout selectLayout;
    /**
     * True from enterDetail until the next back press, which restores the group level.
     */
    private boolean inDetail;
    private LottieAnimationView loadingAnimation;
    private GroupDirectory currentDirectory;
    /**
     * The top entry is the group whose contents loadInBackground lists; an empty stack means the
     * root album list.
     */
    private final Deque groupStack;
    /**
     * Saved scroll levels. A root entry with a null group is added in initViews, and popDirectory
     * keeps that bottom entry in place.
     */
    private final ArrayList directoryStack;
    private GroupEntity currentGroup;

    /**
     * One task instance serves every openGroup. It reads currentGroup when it runs, not when it is
     * submitted.
     */
    final private Runnable loadRunnable = new StoryLoadTask(this);

    public StoryPreviewPage(BasePreviewActivity context, ImageSelection selection, Story story) {
        super(context);
        // The stacks are created before initViews, which adds the root entry to directoryStack.
        groupStack = new ArrayDeque();
        directoryStack = new ArrayList();
        this.selection = selection;
        this.story = story;
        initViews();
        initRecyclers();
    }

    Story getStory() {
        return story;
    }

    GroupEntity getCurrentGroup() {
        return currentGroup;
    }

    private void initRecyclers() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        // The group adapter is attached right away; the photo adapter is built here but attached
        // only in enterDetail.
        directoryAdapter = new AlbumGroupAdapter(activity, AppConfig.storyMediaType);
        linearLayoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getDefaultMode());
        spacing = new SpaceItemDecoration(DensityUtil.dpToPx(activity, 4));
        detailSpacing = new SpaceItemDecoration(2);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setAdapter(directoryAdapter);
        recyclerView.addItemDecoration(spacing);


        photoAdapter = new ImageSelectAdapter(activity, selection, story);
        photoAdapter.bindLayout(selectLayout, recyclerView);
        selectLayout.setSlidingEnabled(true);
        headerDecoration = new GridItemDecoration(activity, photoAdapter, photoAdapter);
        gridLayoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        // Section headers fill a whole row. With 4 columns, a header position gets span 4 and each
        // photo gets span 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override // GridLayoutManager.SpanSizeLookup
            public int getSpanSize(int position) {
                return photoAdapter.isSectionHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.gallery_fragment_memory_normal, null);
        selectLayout = rootView.findViewById(R.id.memory_select_layout);
        loadingAnimation = rootView.findViewById(R.id.empty_loading);
        recyclerView = rootView.findViewById(R.id.album_detail_recycler_view);
        // This 2-pixel spacing is added once and stays through both levels, while spacing and
        // detailSpacing are swapped on top of it.
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setBottomOffset(DensityUtil.dpToPx(activity, 40));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.album_detail_empty_view);
        currentDirectory = new GroupDirectory(null);
        currentDirectory.setPosition(0);
        currentDirectory.setOffset(0);
        directoryStack.add(currentDirectory);
    }

    void enterDetail(List items, int count) {
        // The recycler is hidden while the adapter, layout manager and decorations are swapped.
        // The posted block then scrolls and shows it again; with 30 items and scrollToEnd set, it
        // scrolls to position 29, otherwise to 0.
        inDetail = true;
        recyclerView.setFastScrollEnabled(true);
        recyclerView.setVisibility(View.GONE);
        photoAdapter.setData(items, count);
        recyclerView.removeItemDecoration(spacing);
        recyclerView.addItemDecoration(detailSpacing);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.post(() -> {
            recyclerView.scrollToPosition(AppConfig.scrollToEnd ? photoAdapter.getItemCount() - 1 : 0);
            recyclerView.setVisibility(View.VISIBLE);
        });
        // Asks the shared selection to report its count again now that the photo adapter is in
        // place.
        selection.notifyCountChanged();
    }

    @Override
    public int scrollToEntity(ImageEntity entity) {
        int position = photoAdapter.indexOf(entity);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }

    public boolean isInDetail() {
        return inDetail;
    }

    public void refreshAdapter() {
        photoAdapter.refresh();
    }

    public void openGroup(GroupEntity group) {
        // The group is stored before the task is queued, because the task reads it back through
        // getCurrentGroup. pushDirectory saves the group level's scroll position first.
        currentGroup = group;
        pushDirectory(group);
        AppExecutors.getIoExecutor().execute(loadRunnable);
    }

    public void pushGroup(GroupEntity group) {
        // Ignored while privacy is locked. Otherwise reload always runs, even when the group is
        // already on top.
        if (PrivacyState.isLocked()) {
            return;
        }
        // The group and its scroll level are pushed only when it differs from the current top, so
        // entering the same group twice does not take two back presses.
        if (!group.equals((GroupEntity) groupStack.peek())) {
            pushDirectory(group);
            groupStack.push(group);
        }
        reload();
    }

    /**
     * Makes the top saved level current and drops it, keeping the bottom root entry; if the stack is empty, a fresh root
     * at 0 is added, so currentDirectory is never null afterwards.
     */
    public void popDirectory() {
        // More than one entry: pop the top. Exactly one: reuse the root without removing it.
        if (directoryStack.size() > 1) {
            currentDirectory = (GroupDirectory) directoryStack.remove(directoryStack.size() - 1);
            return;
        }
        if (!directoryStack.isEmpty()) {
            currentDirectory = (GroupDirectory) directoryStack.get(directoryStack.size() - 1);
            return;
        }
        currentDirectory = new GroupDirectory(null);
        currentDirectory.setPosition(0);
        currentDirectory.setOffset(0);
        directoryStack.add(currentDirectory);
    }

    public void pushDirectory(GroupEntity group) {
        // Saves the adapter position and top offset of the first visible child into the level
        // being left, then pushes that level and makes a new level for the group current. For
        // example, first child at position 12 with top -40 saves (12, -40); with no children, (0,
        // 0) is saved.
        GroupDirectory directory = new GroupDirectory(group);
        View child = linearLayoutManager.getChildAt(0);
        if (child != null) {
            currentDirectory.setPosition(linearLayoutManager.getPosition(child));
            currentDirectory.setOffset(child.getTop());
        } else {
            currentDirectory.setPosition(0);
            currentDirectory.setOffset(0);
        }
        directoryStack.add(currentDirectory);
        currentDirectory = directory;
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
        View result = null;
        int position = activity.getDisplayMode();
        if (position >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                result = viewHolder.itemView;
            }
        }
        return result;
    }

    @Subscribe
    public void onImageRotate(EntityPosition event) {
        ImageEntity target = event.getEntity();
        // Only the photo level holds ImageEntity items, so events at the group level are ignored.
        if (inDetail && target != null && photoAdapter != null) {
            int position = photoAdapter.indexOf(target);
            if (position >= 0) {
                try {
                    ImageEntity current = (ImageEntity) photoAdapter.getItems().get(position);
                    current.setDateTaken(target.getDateTaken());
                    current.setPath(target.getPath());
                    current.setWidth(target.getWidth());
                    current.setHeight(target.getHeight());
                    current.setSize(target.getSize());
                    photoAdapter.notifyItemChanged(position);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        List entities;
        StoryLoadResult result = new StoryLoadResult();
        // At the root, the story's visible albums are listed; inside a group, the detail images of
        // the top group are listed.
        if (groupStack.isEmpty()) {
            entities = AlbumHelper.getVisibleAlbums(activity, AppConfig.storyMediaType);
        } else {
            GroupEntity group = (GroupEntity) groupStack.peek();
            entities = AlbumHelper.getAlbumDetailImages(activity, group, AppConfig.storyMediaType);
        }
        // Albums with id 2 or 3 are the ones matched by the filter.
        CollectionUtil.filter(entities, entity -> {
            GroupEntity group = (GroupEntity) entity;
            return group.getAlbumId() == 3 || group.getAlbumId() == 2;
        });
        result.entities = entities;
        // headers is always an empty list here and is passed to setGroups as is.
        result.headers = new ArrayList();
        return result;
    }

    // Leaves the detail grid or goes up one group; returns true when the back press was handled.
    @Override
    public boolean onBackPressed() {
        // Undoes enterDetail: the detail decorations are swapped back to spacing, the group-level
        // layout manager and adapter return, and then the saved scroll of the level is restored.
        if (inDetail) {
            inDetail = false;
            recyclerView.setFastScrollEnabled(false);
            recyclerView.removeItemDecoration(headerDecoration);
            recyclerView.removeItemDecoration(detailSpacing);
            recyclerView.addItemDecoration(spacing);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(directoryAdapter);
            selection.notifyCountChanged();
            popDirectory();
            // The saved position is cleared once applied, so a later load does not apply it again.
            if (currentDirectory != null && currentDirectory.hasScrollState()) {
                linearLayoutManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset());
                currentDirectory.clearScrollState();
            }
            return true;
        }
        // Inside a nested group, going back pops it, restores the parent's scroll level and
        // reloads its listing.
        if (!groupStack.isEmpty()) {
            groupStack.pop();
            popDirectory();
            reload();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        StoryLoadResult result = (StoryLoadResult) data;
        // After a load, the groups are shown and any scroll position saved by popDirectory is
        // applied to the group grid.
        directoryAdapter.setGroups(result.entities, result.headers);
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setEmptyView(emptyView);
        selection.notifyCountChanged();
        if (currentDirectory != null && currentDirectory.hasScrollState()) {
            linearLayoutManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset());
            currentDirectory.clearScrollState();
        }
    }

    /**
     * Carries the filtered entities and the header list from loadInBackground to onDataLoaded.
     */
    static class StoryLoadResult {
        List headers;
        List entities;
    }
}
