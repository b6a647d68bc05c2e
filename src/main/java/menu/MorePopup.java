/*
 * Supplies the toolbar's more menu with the screen's entries from BaseActivity.getMenuItems.
 * TaskManager builds a row for each entry and passes the tapped one to the listener.
 */
package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The toolbar's more menu: the screen's menu entries (BaseActivity.getMenuItems).
 */
public class MorePopup extends TaskManager {
    private final BaseActivity baseActivity;

    public MorePopup(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        return baseActivity.getMenuItems();
    }
}
