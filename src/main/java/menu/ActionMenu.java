/*
 * Feeds the screen's own menu entries to TaskManager through the getMenuItems override.
 */
package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The screen's action menu: its menu entries (BaseActivity.getMenuItems).
 */
public class ActionMenu extends TaskManager {
    private final BaseActivity baseActivity;

    public ActionMenu(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        // Asked of the activity each time, so the entries follow the screen's current state.
        return baseActivity.getMenuItems();
    }
}
