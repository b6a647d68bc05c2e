package tab;

/**
 * A title in a {@link navigator.TabNavigator}; it is a View and shows whether its page is current.
 */
public interface TabTitleView {

    void onSelected(boolean selected);
}
