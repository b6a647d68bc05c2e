/*
 * Builds the entries again on each getMenuItems call by joining two lists supplied by the activity
 * into a new list, so neither source list is changed.
 */
package popup;

import java.util.ArrayList;
import java.util.List;

import com.prisario.gallery.base.BaseActivity;

import menu.MenuItem;
import menu.TaskManager;

/**
 * The preview's more menu: the screen's preview entries (BaseActivity.getImageList) followed by
 * its further entries (BaseActivity.getMenuItems).
 */
public class PreviewPopupMenu extends TaskManager {
    private final BaseActivity baseActivity;

    public PreviewPopupMenu(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        // A null list from either source is skipped, so the result is an empty list rather than
        // null when both are missing.
        List<MenuItem> previewItems = (List) baseActivity.getImageList();
        if (previewItems != null) {
            items.addAll(previewItems);
        }
        List<MenuItem> moreItems = baseActivity.getMenuItems();
        if (moreItems != null) {
            items.addAll(moreItems);
        }
        return items;
    }
}
