/*
 * Base for pages that list a group's contents. It inflates the layout, wires a SelectionCallback
 * into an ItemTouchHelper, creates the AlbumSelectionManager and then has the subclass build its
 * adapter through abstract hooks. Construction runs initViews (which calls getLayoutId and
 * addDecorations) and then initData (which calls initAdapter), so these hooks run before any
 * subclass field initializer or constructor body. loadInBackground chooses the data source by mode
 * and group id, and onDataLoaded hands the list to the adapter, syncs the selection, updates the
 * host activity and restores the scroll. Edit mode is held in the selection manager, and selection
 * changes go to the host activity.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SelectionCallback;

import java.util.List;

import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;

import app.resources.ResourceIds;

//分组数据内容页面
public abstract class GroupPage3 extends BaseContentPage implements AlbumSelectionManager.Listener {
    protected ItemTouchHelper itemTouchHelper;
    protected GalleryRecyclerView recyclerView;
    protected SelectionCallback groupAdapter;
    protected LottieAnimationView loadingView;
    protected AlbumSelectionManager selectionManager;
    protected int mode;
    protected int sourceType;
    protected GroupDirectory directory;
    protected View emptyView;

    public GroupPage3(BaseActivity activity, GroupDirectory directory, int mode) {
        // Delegates with mode 0 and passes this constructor's mode argument on as sourceType.
        this(activity, directory, 0, mode);
    }

    public GroupPage3(BaseActivity activity, GroupDirectory directory, int mode, int sourceType) {
        super(activity);
        this.directory = directory;
        this.mode = mode;
        this.sourceType = sourceType;
        // initViews must run first: initData attaches the touch helper to recyclerView and starts
        // loadingView, both found in initViews.
        initViews();
        initData();
    }

    private void initData() {
        // The method reference makes the callback ask the subclass's canSelect for each position;
        // the subclass's adapter does not exist yet, so it must not be called here.
        groupAdapter = new SelectionCallback(this::canSelect);
        itemTouchHelper = new ItemTouchHelper(groupAdapter);
        groupAdapter.setLongPressEnabled(false);
        //列表关联 SelectionCallback
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The loading animation keeps running until onDataLoaded cancels it and hides the view.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        //控制逻辑对象
        selectionManager = new AlbumSelectionManager();
        selectionManager.setListener(this);

        initAdapter();

        if (mode == 1) { //入口文件夹编辑模式
            // startEdit calls refreshAdapter, which needs the adapter that initAdapter has just
            // created.
            startEdit();
        }
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(getLayoutId(), null);
        loadingView = rootView.findViewById(ResourceIds.loading_view);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        addDecorations();
        recyclerView.setFastScrollEnabled(false);

        emptyView = rootView.findViewById(ResourceIds.empty_view);
        View groupAdd = rootView.findViewById(ResourceIds.group_add);
        groupAdd.setOnClickListener(this);
        // Alpha 0 hides the add button outside mode 0 but leaves it in the layout and still
        // clickable.
        groupAdd.setAlpha(mode == 0 ? 1f : 0f);
    }

    protected abstract int getLayoutId();

    @Override
    public void refreshContent() {
        // Only leaves edit mode; outside edit mode it does nothing, not even a refresh.
        if (selectionManager.isEditMode()) {
            selectionManager.setEditMode(false);
            refreshAdapter();
        }
    }

    protected abstract void refreshAdapter();

    protected abstract void initAdapter();

    protected abstract boolean canSelect(int position);

    public void updateItems(List newItems) {
        updateAdapter(newItems);
    }

    protected abstract void updateAdapter(List newItems);

    public abstract List getItems();

    public void setSelectAll(boolean isSelectAll) {
        // Select-all and clear both enter edit mode first, so the adapter is redrawn with
        // selection state shown either way.
        if (!selectionManager.isEditMode()) {
            selectionManager.setEditMode(true);
        }
        if (!isSelectAll) {
            selectionManager.clearSelection();
        } else {
            selectionManager.selectAll(getItems());
        }
        refreshAdapter();
    }

    public List getSelectedGroups() {
        return selectionManager.getSelectedItems();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Returns false while selectionManager has not been created yet.
        return selectionManager != null && selectionManager.isEditMode();
    }

    public void setDirectory(GroupDirectory directory) {
        this.directory = directory;
        reload();
    }

    @Override
    public void onItemCountChange(int selectedCount) {
        // Hosts other than these two activity types ignore the count.
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).onSelectedCountChanged(selectedCount);
        } else if (activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).updateTitle(selectedCount);
        }
    }

    protected abstract void addDecorations();

    public void startEdit() {
        selectionManager.setEditMode(true);
        refreshAdapter();
    }

    @Override
    public void onSelectAllChange(boolean isSelectAll) {
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).setEditMode(isSelectAll);
        } else if (activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).showBucketTitle(isSelectAll);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceIds.group_add) {
            GroupOperationActivity.start(activity, directory.getEntity(), sourceType);
        }
    }

    public abstract void restorePosition();

    public abstract void savePosition();

    @Override
    protected Object loadInBackground() {
        Object list;
        // Group contents are loaded only for mode 1 or 2 with group id 0; every other case loads
        // album detail images. Example: mode 2 with group id 5 loads album detail images, and so
        // does mode 1 with group id 3.
        if (mode == 1 && directory.getEntity().getGroupId() == 0) { //编辑
            list = AlbumHelper.getGroupContents(activity, directory.getEntity(), sourceType);
        } else if (mode == 2 && directory.getEntity().getGroupId() == 0) {
            list = AlbumHelper.getGroupContents(activity, directory.getEntity(), sourceType);
        } else {
            list = AlbumHelper.getAlbumDetailImages(activity, directory.getEntity(), sourceType);
        }
        return list;
    }

    @Override
    public boolean isCacheable() {
        // This has a side effect: in edit mode the page leaves edit mode through refreshContent
        // and then reports itself cacheable.
        if (selectionManager.isEditMode()) {
            refreshContent();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object object) {
        // Relies on loadInBackground returning a List.
        List list = (List) object;
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        setItems(list);

        // Selection is synced only in mode 0, and an empty list ends edit mode since nothing is
        // left to select.
        if (selectionManager.isEditMode() && mode == 0) {
            selectionManager.syncSelection(list);
            if (list.isEmpty()) {
                refreshContent();
            }
        }
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).onEditModeChanged(!list.isEmpty());
            ((GroupListActivity) activity).updateCount(list.size());
            ((GroupListActivity) activity).updateTitle();
        } else if (activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).updateButtons();
        }
        recyclerView.setEmptyView(emptyView);
        // The host must be a BaseGroupActivity, or this cast throws.
        GroupEntity entity = ((BaseGroupActivity) activity).getGroupEntity();
        // A pending group entity takes priority over the saved position; the entity is cleared
        // after one load even if it is not found (indexOf returns -1).
        if (entity != null) {
            int position = list.indexOf(entity);
            if (position > -1) {
                recyclerView.scrollToPosition(position);
            }
            ((BaseGroupActivity) activity).setGroupEntity(null);
        } else if (directory.needsRestore()) {
            restorePosition();
            // Cleared after one use so later reloads keep the current scroll instead of jumping
            // back.
            directory.clearRestore();
        }
    }

    protected abstract void setItems(List list);
}
