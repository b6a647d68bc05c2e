package tabs;

import tab.TabTitleView;

/**
 * A title in a tab row, as {@link TabTitleView}.
 */
public interface PagerTitleView extends TabTitleView {
}
