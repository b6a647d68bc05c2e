package menu;

/**
 * One entry of a popup menu, keyed by the string id of its title. A handler compares getId with
 * the string ids it knows. Entries whose key is not a string (the cover choices 0 and 1) carry a
 * separate title. An expandable entry opens a second menu and shows an arrow; a highlighted
 * entry shows its title in the accent colour.
 */
public class MenuItem {
    private final int id;
    private final int titleId;
    private final boolean expandable;
    private final boolean highlighted;

    public MenuItem(int id, int titleId, boolean expandable, boolean highlighted) {
        this.id = id;
        this.titleId = titleId;
        this.expandable = expandable;
        this.highlighted = highlighted;
    }

    public MenuItem(int id, int titleId) {
        this(id, titleId, false, false);
    }

    public static MenuItem create(int titleId) {
        return new MenuItem(titleId, titleId);
    }

    public static MenuItem of(int titleId) {
        return create(titleId);
    }

    public static MenuItem ofText(int titleId) {
        return create(titleId);
    }

    public static MenuItem createExpandable(int titleId) {
        return new MenuItem(titleId, titleId, true, false);
    }

    public static MenuItem createWithSubMenu(int titleId) {
        return createExpandable(titleId);
    }

    public static MenuItem ofAlt(int titleId) {
        return createExpandable(titleId);
    }

    public static MenuItem toggle(int titleId) {
        return createExpandable(titleId);
    }

    public static MenuItem createWithIcon(int titleId) {
        return new MenuItem(titleId, titleId, false, true);
    }

    public static MenuItem ofIcon(int titleId) {
        return createWithIcon(titleId);
    }

    public int getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getItemId() {
        return id;
    }

    public int getTitleRes() {
        return id;
    }

    public int getTextId() {
        return id;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuItem && ((MenuItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
