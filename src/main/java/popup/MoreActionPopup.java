/*
 * Shows the activity's getImageList entries, unchanged, as an action popup.
 */
package popup;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

import menu.MenuItem;

/**
 * The more menu for the selected items (BaseActivity.getImageList).
 */
public class MoreActionPopup extends ActionPopup {

    public MoreActionPopup(BaseActivity activity, OnActionItemClickListener listener) {
        super(activity, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem> getMenuItems() {
        // Raw cast: the elements are not checked here, so each must already be an ActionItem for
        // ActionPopup's listener cast.
        return (List) baseActivity.getImageList();
    }
}
