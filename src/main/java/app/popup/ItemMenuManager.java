package app.popup;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

import menu.MenuItem;
import menu.TaskManager;

/**
 * The bottom bar's more menu of a page: the page's entries for its selection
 * (BaseActivity.getSelectedEntities, which page hosts hand to the current page).
 */
public class ItemMenuManager extends TaskManager {
    private final BaseActivity baseActivity;

    public ItemMenuManager(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        return (List) baseActivity.getSelectedEntities();
    }
}
