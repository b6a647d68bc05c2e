package app.gallery.page;

import com.prisario.gallery.base.BasePreviewActivity;

/**
 * Page of a screen that can open the full-screen preview over its grid. The preview asks the
 * page for the cell of the item it shows (getCurrentView) to animate back into it.
 */
public abstract class BasePreviewPage extends BasePage {
    protected BasePreviewActivity activity;

    public BasePreviewPage(BasePreviewActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Back goes to the page first: true when the page handled it (left a level or a detail).
     */
    public abstract boolean onBackPressed();

    @Override
    public boolean isCacheable() {
        return onBackPressed();
    }
}
