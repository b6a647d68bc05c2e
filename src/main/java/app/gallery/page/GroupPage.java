/*
 * Drives a picker where the user chooses a target group, using one RecyclerView in two modes. List
 * mode shows groups through groupAdapter and linearManager. pushGroup descends by pushing a group
 * on backStack and reloading, and loadInBackground then lists either the top-level albums or the
 * top entry's contents. openGroup instead runs GroupLoadTask, whose result reaches showImageList
 * and switches the view to an image grid. isCacheable undoes one step at a time, and the
 * directories list keeps each level's scroll position so that returning to a level restores it.
 */
package app.gallery.page;

import app.gallery.db.DataManager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.EntityPosition;
import app.model.MediaDataChangeEvent;
import app.model.MainThreadEventBus;
import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.gallery.adapter.AlbumGroupAdapter;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.AppConfig;
import app.gallery.PrivacyState;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import executor.AppExecutors;
import util.DensityUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import bus.Subscribe;

public class GroupPage extends BasePage {

    /**
     * Pairs the group list with what DataManager.getImagesOfGroups returns for it.
     * loadInBackground builds it and onDataLoaded passes both lists to groupAdapter.setGroups.
     */
    static class GroupResult {
        List groups; List imageSets;
    }

    private GroupEntity selectedGroup; private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView; private AlbumGroupAdapter groupAdapter;
    /**
     * loaded is true while the image grid opened by openGroup is showing; isCacheable, isSelecting
     * and onImageRotate all branch on it.
     */
    private View emptyView; private boolean loaded;
    private GridItemDecoration spacingDecoration; private GroupDirectory currentDirectory;
    private SpaceItemDecoration gridDecoration; private SpaceItemDecoration itemDecoration;
    private GridLayoutManager linearManager; private GridLayoutManager gridManager;
    private ImageGridAdapter adapter; private LottieAnimationView loadingAnimation;
    /**
     * Groups entered through pushGroup, newest on top; when empty, the top-level album list is
     * shown.
     */
    private final Deque<GroupEntity> backStack = new ArrayDeque<>();
    private final Runnable loadTask = new GroupLoadTask(this);
    /**
     * One entry per level entered, each holding the scroll position saved when that level was
     * left. findViews seeds a root entry, and popDirectory never leaves the list empty.
     */
    private final ArrayList<GroupDirectory> directories = new ArrayList<>();
    /**
     * initialGroup is matched by album path in loadInBackground and removed from every group list.
     */
    private final ImageSelection selection; private final GroupEntity initialGroup;
    private final int mediaType;

    /**
     * findViews must run before setupRecyclerView, which uses the views it looks up.
     */
    public GroupPage(BaseActivity baseActivity, ImageSelection selection, GroupEntity albumEntity, int mediaType) {
        super(baseActivity);
        this.selection = selection; this.initialGroup = albumEntity; this.mediaType = mediaType;
        findViews(); setupRecyclerView();
    }

    /**
     * Static accessors for GroupLoadTask, which reads the selection and media type on a background
     * thread and calls renderList from the UI thread.
     */
    static GroupEntity getGroup(GroupPage page) { return page.selectedGroup; }
    static int getMediaType(GroupPage page) { return page.mediaType; }
    static void renderList(GroupPage page, List list) { page.showImageList(list); }

    /**
     * Starts the loading animation and attaches list mode: groupAdapter, linearManager with
     * getDefaultMode columns, and 4dp spacing converted to pixels. The image adapter, its two grid
     * decorations and gridManager are built here but attached only by showImageList.
     */
    private void setupRecyclerView() {
        loadingAnimation.setVisibility(View.VISIBLE); loadingAnimation.playAnimation();
        groupAdapter = new AlbumGroupAdapter(activity, mediaType);
        linearManager = new GridLayoutManager(activity, ToolSettings.getInstance().getDefaultMode());
        itemDecoration = new SpaceItemDecoration(DensityUtil.dp2px(activity, 4.0f));
        gridDecoration = new SpaceItemDecoration(2);
        recyclerView.setLayoutManager(linearManager); recyclerView.setFastScrollEnabled(false);
        recyclerView.setAdapter(groupAdapter); recyclerView.addItemDecoration(itemDecoration);
        adapter = new ImageGridAdapter(activity, recyclerView, selection);
        adapter.attachLayout(slidingLayout, recyclerView); slidingLayout.setSelectEnabled(true);
        spacingDecoration = new GridItemDecoration(activity, adapter, adapter);
        gridManager = new GridLayoutManager(activity, ToolSettings.getInstance().getEffectiveCount());
        // Section headers span the whole row; every other item takes one cell.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() { @Override public int getSpanSize(int position) { return adapter.isSectionHeader(position) ? gridManager.getSpanCount() : 1; } });
    }

    /**
     * Inflates the layout and keeps the list hidden until data arrives. The root directory entry,
     * with no group and scroll 0/0, gives pushDirectory a currentDirectory to save into from the
     * start.
     */
    private void findViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.layout_select_group, null);
        slidingLayout = rootView.findViewById(ResourceIds.sliding_select_layout);
        loadingAnimation = rootView.findViewById(ResourceIds.loading_view);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        // This SpaceItemDecoration(2) is never removed, so it applies in both modes beneath the
        // mode-specific decorations.
        recyclerView.addItemDecoration(new SpaceItemDecoration(2)); recyclerView.setFastScrollOffset(DensityUtil.dp2px(activity, 40.0f));
        recyclerView.setVisibility(View.GONE); emptyView = rootView.findViewById(ResourceIds.empty_view);
        currentDirectory = new GroupDirectory(null); currentDirectory.setPosition(0); currentDirectory.setOffset(0);
        directories.add(currentDirectory);
    }

    /**
     * Switches to grid mode with the images from GroupLoadTask. It swaps the list decoration for
     * the two grid ones, installs gridManager and the image adapter, and hides the view meanwhile.
     * The scroll and reveal are posted so they run after the new adapter is laid out: with
     * AppConfig.scrollToEnd and 50 images it scrolls to position 49, otherwise to 0.
     */
    private void showImageList(List<ImageEntity> list) {
        loaded = true; recyclerView.setFastScrollEnabled(true); recyclerView.setVisibility(View.GONE);
        adapter.setItems(list); recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(gridDecoration); recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setLayoutManager(gridManager); recyclerView.setAdapter(adapter);
        recyclerView.post(new Runnable() { public void run() { recyclerView.scrollToPosition(AppConfig.scrollToEnd ? adapter.getItemCount() - 1 : 0); recyclerView.setVisibility(View.VISIBLE); }});
        selection.notifyCountChanged();
    }

    /**
     * Returns the adapter position of the entity, negative when it is absent, and scrolls only
     * when it is found.
     */
    @Override public int scrollToEntity(ImageEntity imageEntity) {
        int index = adapter.positionOf(imageEntity);
        if (index >= 0) { recyclerView.scrollToPosition(index); } return index;
    }

    public List getPageImages() { return groupAdapter.getOtherGroups(); }
    public int getImageCount() { return adapter.getImages().size(); }
    public List getImages() { return adapter.getImages(); }
    public boolean isSelecting() { return loaded; }
    public void notifyDataChanged() { adapter.refresh(); }
    /**
     * Saves the list scroll as a new directory before loading, so isCacheable can pop that
     * directory when the grid closes. loadTask is one shared GroupLoadTask and reads selectedGroup
     * only when it runs.
     */
    public void openGroup(GroupEntity entity) { this.selectedGroup = entity; pushDirectory(entity); AppExecutors.background().execute(loadTask); }
    /**
     * Does nothing while PrivacyState.isLocked(). Pushing the group already on top adds no new
     * directory or stack entry, but the page still reloads.
     */
    public void pushGroup(GroupEntity entity) { if (PrivacyState.isLocked()) return; if (!entity.equals(backStack.peek())) { pushDirectory(entity); backStack.push(entity); } reload(); }
    /**
     * Drops the newest level and makes the previous one current; if that empties the list, a fresh
     * root entry at 0/0 is added.
     */
    public void popDirectory() { if (!directories.isEmpty()) directories.remove(directories.size() - 1); if (!directories.isEmpty()) { currentDirectory = directories.get(directories.size() - 1); } else { currentDirectory = new GroupDirectory(null); currentDirectory.setPosition(0); currentDirectory.setOffset(0); directories.add(currentDirectory); } }
    // remembers the scroll position of the current level before descending
    public void pushDirectory(GroupEntity entity) { GroupDirectory directory = new GroupDirectory(entity); View view = linearManager.getChildAt(0); if (view != null) { currentDirectory.setPosition(linearManager.getPosition(view)); currentDirectory.setOffset(view.getTop()); } else { currentDirectory.setPosition(0); currentDirectory.setOffset(0); } directories.add(directory); currentDirectory = directory; }

    @Override public void attach(ViewGroup viewGroup) { super.attach(viewGroup); MainThreadEventBus.getInstance().register(this); }
    @Override public void detach() { MainThreadEventBus.getInstance().unregister(this); super.detach(); }
    /**
     * Treats activity.getDisplayMode() as an adapter position and returns that item's view if it
     * is currently laid out; a negative value or an off-screen item gives null.
     */
    @Override public View getCurrentView() { int displayMode = activity.getDisplayMode(); if (displayMode >= 0 && recyclerView != null) { RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(displayMode); if (viewHolder != null) return viewHolder.itemView; } return null; }

    @Subscribe public void onDataChange(MediaDataChangeEvent mediaDataChangeEvent) { reload(); }
    /**
     * Outside the grid, a full reload covers the change. In the grid, the matching item is patched
     * in place with orientation, modification date, width, height and file size, and only that
     * position is redrawn. Any exception in the lookup or cast leaves the item unchanged.
     */
    @Subscribe public void onImageRotate(EntityPosition entityPosition) {
        if (!loaded) { reload(); return; }
        ImageEntity entity = entityPosition.getEntity();
        if (entity != null && adapter != null) {
            int index = adapter.positionOf(entity);
            if (index >= 0) { try { ImageEntity imageEntity = (ImageEntity) adapter.getItems().get(index); imageEntity.setOrientation(entity.getOrientation()); imageEntity.setDateModified(entity.getDateModified()); imageEntity.setWidth(entity.getWidth()); imageEntity.setHeight(entity.getHeight()); imageEntity.setFileSize(entity.getFileSize()); adapter.notifyItemChanged(index); } catch (Exception e) {} }
        }
    }

    /**
     * Lists the top-level albums for the media type when backStack is empty; otherwise it lists
     * the contents of the group on top, using AppConfig.albumFilter. The list then goes through
     * CollectionUtil.filter with a predicate matching album ids 3 and 2.
     */
    @Override protected Object loadInBackground() {
        GroupResult groupResult = new GroupResult(); List groups;
        if (backStack.isEmpty()) { groups = AlbumHelper.getVisibleAlbums(activity, mediaType); } else { GroupEntity entity = backStack.peek(); groups = AlbumHelper.getAlbumDetailImages(activity, entity, AppConfig.albumFilter); }
        com.lb.library.CollectionUtil.filter(groups, group -> ((GroupEntity) group).getAlbumId() == 3 || ((GroupEntity) group).getAlbumId() == 2);
        // the group being moved from is not offered as a target
        int startIdx = -1;
        // Matches by album path rather than by object and stops at the first hit, so at most one
        // entry is removed.
        for (int i = 0; i < groups.size(); i++) if (((GroupEntity) groups.get(i)).getAlbumPath().equals(initialGroup.getAlbumPath())) { startIdx = i; break; }
        if (startIdx != -1) groups.remove(startIdx);
        groupResult.groups = groups;
        // imageSets is built from the group list after both exclusions.
        groupResult.imageSets = DataManager.getInstance().getImagesOfGroups(groups, mediaType);
        return groupResult;
    }

    /**
     * Undoes one step and returns true, or returns false at the top level. From the image grid it
     * restores list mode as the reverse of showImageList, tells an AddSelectPrivacyActivity host
     * through onImageListClosed, pops the directory pushed by openGroup and scrolls back to the
     * saved position. Otherwise it pops one pushGroup level and reloads.
     */
    @Override public boolean isCacheable() {
        if (loaded) { if (activity instanceof AddSelectPrivacyActivity) { ((AddSelectPrivacyActivity) activity).onImageListClosed(); } loaded = false; recyclerView.setFastScrollEnabled(false); recyclerView.removeItemDecoration(spacingDecoration); recyclerView.removeItemDecoration(gridDecoration); recyclerView.addItemDecoration(itemDecoration); recyclerView.setLayoutManager(linearManager); recyclerView.setAdapter(groupAdapter); selection.notifyCountChanged(); popDirectory(); if (currentDirectory != null && currentDirectory.needsRestore()) { linearManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset()); currentDirectory.markRestored(); } return true; }
        // backStack and directories are popped together, matching the pair pushed by pushGroup.
        if (!backStack.isEmpty()) { backStack.pop(); popDirectory(); reload(); return true; } return false;
    }

    /**
     * Stops the loading animation and shows the list. The current level's saved scroll is applied
     * only when the directory reports needsRestore, followed by markRestored, the same steps
     * isCacheable takes.
     */
    @Override protected void onDataLoaded(Object data) {
        GroupResult groupResult = (GroupResult) data; groupAdapter.setGroups(groupResult.groups, groupResult.imageSets);
        loadingAnimation.cancelAnimation(); loadingAnimation.setVisibility(View.GONE); recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setEmptyView(emptyView); selection.notifyCountChanged();
        if (currentDirectory != null && currentDirectory.needsRestore()) { linearManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset()); currentDirectory.markRestored(); }
    }
}
