package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The toolbar menu of an album: the screen's menu entries (BaseActivity.getMenuItems).
 */
public class ToolbarMenuPopup extends TaskManager {
    private final BaseActivity baseActivity;

    public ToolbarMenuPopup(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        return baseActivity.getMenuItems();
    }
}
