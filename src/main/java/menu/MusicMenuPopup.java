/*
 * Fills the memory player's music menu from BaseActivity.getImageList. TaskManager turns each
 * element of that list into a row and hands the tapped one to the listener.
 */
package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The music menu of the memory player (BaseActivity.getImageList).
 */
public class MusicMenuPopup extends TaskManager {
    private final BaseActivity baseActivity;

    public MusicMenuPopup(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        // The raw cast passes the list through unchecked, and its elements are read as MenuItem
        // only when the rows are built.
        return (List) baseActivity.getImageList();
    }
}
