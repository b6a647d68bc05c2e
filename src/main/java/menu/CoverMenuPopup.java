/*
 * Feeds the activity's album list to TaskManager as the entries of a group's cover menu.
 */
package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The cover menu opened from a group's menu (BaseActivity.getAlbumList).
 */
public class CoverMenuPopup extends TaskManager {
    private final BaseActivity baseActivity;

    public CoverMenuPopup(BaseActivity activity, TaskListener listener) {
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
