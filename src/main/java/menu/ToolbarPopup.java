package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

/**
 * The selection bar's more menu: the entries for the current selection (BaseActivity.getImageList).
 */
public class ToolbarPopup extends TaskManager {
    private final BaseActivity baseActivity;

    public ToolbarPopup(BaseActivity activity, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        return (List) baseActivity.getImageList();
    }
}
