package tabs;

import android.content.Context;

import tab.TabNavigatorAdapter;

/**
 * A {@link TabNavigatorAdapter} that supplies {@link PagerIndicator} and {@link PagerTitleView}.
 */
public abstract class NavigatorAdapter extends TabNavigatorAdapter {

    @Override
    public abstract PagerIndicator getIndicator(Context context);

    @Override
    public abstract PagerTitleView getTitleView(Context context, int position);
}
