package tab;

import android.content.Context;

/**
 * Supplies the titles and the highlight of a {@link navigator.TabNavigator}.
 */
public abstract class TabNavigatorAdapter {

    public abstract int getCount();

    /** The highlight; it must be a View. */
    public abstract TabIndicator getIndicator(Context context);

    /** The title of the page at position; it must be a View. */
    public abstract TabTitleView getTitleView(Context context, int position);
}
