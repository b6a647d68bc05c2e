package popup;

import java.util.List;

import menu.MenuItem;

/**
 * Supplies the entries of a popup menu when it opens.
 */
public interface MenuProvider {

    List<MenuItem> getMenuItems();
}
