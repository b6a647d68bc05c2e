package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The header menu of a group: the screen's menu entries (BaseActivity.getMenuItems).
 */
public class GroupMenuPopup extends TaskManager {
    private final BaseActivity baseActivity;

    public GroupMenuPopup(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        return baseActivity.getMenuItems();
    }
}
