/*
 * Among the forwarding methods, only isSwipeEnabled and detach check content for null. A subclass
 * must therefore set content before hosts query this page's views, menu items or selections.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.base.BaseGalleryActivity;

import java.util.List;

import menu.MenuItem;

/**
 * Page whose behaviour is forwarded to an inner content page, set by the subclass and shown inside
 * a FrameLayout root.
 */
public abstract class DelegatingPage extends BaseContentPage {
    private final ViewGroup container;
    protected BaseContentPage content;

    public DelegatingPage(BaseGalleryActivity activity) {
        super(activity);
        container = new FrameLayout(activity);
        // Because rootView is set here, BasePage.attach never calls createView; it simply adds
        // this FrameLayout to the parent.
        rootView = container;
    }

    @Override
    public View getTrailingView() {
        return content.getTrailingView();
    }

    @Override
    public View getLeadingView() {
        return content.getLeadingView();
    }

    @Override
    public boolean isSwipeEnabled() {
        // A missing content page counts as swipe disabled.
        return content != null && content.isSwipeEnabled();
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View view) {
        content.onMenuItemClick(menuItem, view);
    }

    @Override
    public void detach() {
        // The content page is detached before this page removes its own root from the parent.
        if (content != null) {
            content.detach();
        }
        super.detach();
    }

    @Override
    public List getTopItems() {
        return content.getTopItems();
    }

    @Override
    public List getSelectedItems() {
        return content.getSelectedItems();
    }

    @Override
    public List getAllItems() {
        return content.getAllItems();
    }

    @Override
    public List getMenuItems() {
        return content.getMenuItems();
    }

    @Override
    public List getPageItems() {
        return content.getPageItems();
    }

    @Override
    public List getActionItems() {
        return content.getActionItems();
    }
}
