package popup;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

import menu.MenuItem;

/**
 * Fixed entry lists of the photo preview.
 */
public final class MenuItems {

    private MenuItems() {
    }

    /**
     * The preview's menu: rotate (opens the rotation choices) and details.
     */
    public static List<MenuItem> getPreviewItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(MenuItem.createExpandable(StringIds.rotate));
        items.add(MenuItem.create(StringIds.details));
        return items;
    }

    /**
     * The rotation choices.
     */
    public static List<MenuItem> getRotateItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(MenuItem.create(StringIds.rotateLeft));
        items.add(MenuItem.create(StringIds.rotateRight));
        items.add(MenuItem.create(StringIds.rotate180));
        return items;
    }
}
