package tab;

import android.view.View;

/**
 * The highlight a {@link navigator.TabNavigator} draws behind its titles. It is a View laid over
 * the whole title row and told where the highlight is while the pager moves.
 */
public interface TabIndicator {

    /**
     * The pager is offset (0 to 1) of the way from the page of title from to the page of title
     * to (to is null at the last page).
     */
    void onPageScrolled(View from, View to, float offset);
}
