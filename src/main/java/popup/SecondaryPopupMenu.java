package popup;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

import menu.MenuItem;
import menu.TaskManager;

/**
 * A second-level menu of the preview. Type 1 lists the rotation choices; any other type lists
 * the screen's second-level entries (BaseActivity.getAlbumList).
 */
public class SecondaryPopupMenu extends TaskManager {
    public static final int TYPE_ROTATE = 1;
    private final BaseActivity baseActivity;
    private final int type;

    public SecondaryPopupMenu(BaseActivity activity, int type, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        return type == TYPE_ROTATE ? MenuItems.getRotateItems() : (List) baseActivity.getAlbumList();
    }
}
