package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The more menu of the memory player: the screen's menu entries (BaseActivity.getMenuItems).
 */
public class MoreMenuPopup extends TaskManager {
    private final BaseActivity baseActivity;

    public MoreMenuPopup(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        return baseActivity.getMenuItems();
    }
}
