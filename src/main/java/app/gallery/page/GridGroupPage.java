/*
 * Shows a group's contents as a grid by filling in the parent page's abstract hooks with a
 * GroupGridAdapter and a GridLayoutManager whose span count comes from ToolSettings. The parent
 * constructor reaches initAdapter, so adapter and gridLayoutManager are set before this class's
 * own constructor body runs, and the later hooks rely on them. While attached, the page listens on
 * the main-thread event bus: data, media, indexed-entity and EmptyHolderThird events reload the
 * content, while column changes and EmptyHolderSixth only rebind existing rows. Scroll position is
 * stored in the GroupDirectory as a first item plus its top offset.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.ToolSettings;

import bus.EventHandler;

import app.gallery.adapter.GroupGridAdapter;

import app.model.AlbumColumnsChangeEvent;
import app.model.DataChangeEvent;
import app.model.EmptyHolderSixth;
import app.model.EmptyHolderThird;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;

import app.resources.DimenIds;
import app.resources.ResourceIdsGroupA;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.List;

public class GridGroupPage extends GroupPage3 {
    /**
     * Assigned in initAdapter during the super constructor; because neither field has an
     * initializer, nothing here overwrites that value once the super constructor returns.
     */
    private GroupGridAdapter adapter;
    private GridLayoutManager gridLayoutManager;

    public GridGroupPage(BaseActivity activity, GroupDirectory directory, int mode) {
        super(activity, directory, mode);
    }

    public GridGroupPage(BaseActivity activity, GroupDirectory directory, int mode, int type) {
        super(activity, directory, mode, type);
    }

    @Override
    protected boolean canSelect(int position) {
        return adapter.canSelect(position);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupA.page_group_grid;
    }

    @Override
    public List getItems() {
        return adapter.getItems();
    }

    @Override
    protected void initAdapter() {
        // initData creates itemTouchHelper, selectionManager and groupAdapter before calling this
        // method, so all three are non-null here.
        adapter = new GroupGridAdapter(activity, itemTouchHelper, recyclerView, selectionManager, mode);
        adapter.setHasStableIds(false);
        // The span count is ToolSettings' default mode value, the same value onColumnsChange
        // reapplies later.
        gridLayoutManager = new GridLayoutManager(activity, ToolSettings.getInstance().getDefaultMode());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // groupAdapter is the parent's SelectionCallback, not the grid adapter; its single mode
        // follows the current setting.
        groupAdapter.setSingleMode(ToolSettings.getInstance().isSingleMode());
    }

    @Override
    protected void refreshAdapter() {
        adapter.refresh();
    }

    @Override
    protected void setItems(List items) {
        adapter.setItems(items);
    }

    @Override
    public void restorePosition() {
        // Puts the stored item at the stored pixel offset from the top, undoing savePosition.
        gridLayoutManager.scrollToPositionWithOffset(directory.getPosition(), directory.getOffset());
    }

    @Override
    public void savePosition() {
        int position = 0, offset = 0;
        // Child 0 is the first view the layout manager currently holds; with no children, such as
        // an empty list, 0 and 0 are stored. Example: the top row is scrolled 40 px out of view
        // and starts at item 6, so position 6 and offset -40 are saved, and restorePosition puts
        // item 6 back at -40.
        View view = gridLayoutManager.getChildAt(0);
        if (view != null) {
            position = gridLayoutManager.getPosition(view);
            offset = view.getTop();
        }
        directory.setPosition(position);
        directory.setOffset(offset);
    }

    @Override
    protected void updateAdapter(List newItems) {
        adapter.updateItems(newItems);
    }

    @Override
    protected void addDecorations() {
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) activity.getResources().getDimension(DimenIds.grid_spacing)));
    }

    @Override
    public void attach(ViewGroup parent) {
        MainThreadEventBus.getInstance().register(this);
        super.attach(parent);
    }

    @Override
    public void detach() {
        // Unregistering on detach means a detached page no longer reloads or refreshes on bus
        // events.
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @EventHandler
    public void onSortTypeChange(EmptyHolderThird holder) {
        reload();
    }

    @EventHandler
    public void onColumnsChange(AlbumColumnsChangeEvent holder) {
        // Checks gridLayoutManager only; adapter is assigned together with it in initAdapter, so
        // the refresh below can use it.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ToolSettings.getInstance().getDefaultMode());
            if (groupAdapter != null) {
                groupAdapter.setSingleMode(ToolSettings.getInstance().isSingleMode());
            }
            adapter.refresh();
        }
    }

    @EventHandler
    public void onDataChange(DataChangeEvent event) {
        reload();
    }

    @EventHandler
    public void onDataChange(MediaDataChangeEvent event) {
        reload();
    }

    @EventHandler
    public void onDataChange(IndexedEntity event) {
        reload();
    }

    @EventHandler
    public void onSDLogoChange(EmptyHolderSixth event) {
        if (adapter != null) {
            adapter.refresh();
        }
    }

}
