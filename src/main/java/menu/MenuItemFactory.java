package menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries shared by several screens.
 */
public final class MenuItemFactory {
    /**
     * Key of the entry that opens the cover picker.
     */
    public static final int ID_CHOOSE_COVER = 0;
    /**
     * Key of the entry that puts the default cover back.
     */
    public static final int ID_RESET_COVER = 1;

    private MenuItemFactory() {
    }

    /**
     * The cover choices of an album or group: pick a cover image, or restore the default one.
     */
    public static List<MenuItem> createBottomItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(ID_CHOOSE_COVER, app.R.string.set_cover));
        items.add(new MenuItem(ID_RESET_COVER, app.R.string.restore));
        return items;
    }
}
