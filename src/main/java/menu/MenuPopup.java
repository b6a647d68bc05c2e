package menu;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

import popup.MenuProvider;

/**
 * The screen's main menu. The entries come from the given MenuProvider, or else from the
 * activity's menu entries (BaseActivity.getMenuItems).
 */
public class MenuPopup extends TaskManager {
    private final BaseActivity baseActivity;
    private final MenuProvider provider;

    public MenuPopup(BaseActivity activity, TaskListener listener) {
        this(activity, null, listener);
    }

    public MenuPopup(BaseActivity activity, MenuProvider provider, TaskListener listener) {
        super(activity, listener);
        this.baseActivity = activity;
        this.provider = provider;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        return provider != null ? provider.getMenuItems() : baseActivity.getMenuItems();
    }
}
