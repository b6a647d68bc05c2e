/*
 * Feeds the activity's album list to TaskManager as the entries of the second-level menu.
 */
package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The second-level cover menu opened from a menu entry (BaseActivity.getAlbumList).
 */
public class ActionPopup extends TaskManager {
    private final BaseActivity baseActivity;

    public ActionPopup(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        // The raw List cast lets the album list pass as menu entries; its elements are not
        // converted.
        return (List) baseActivity.getAlbumList();
    }
}
