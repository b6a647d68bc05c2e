package popup;

import menu.MenuItem;

/**
 * An entry of an ActionPopup, keyed by the string id of its title.
 */
public class ActionItem extends MenuItem {

    public ActionItem(int titleId) {
        super(titleId, titleId);
    }

    public static ActionItem create(int titleId) {
        return new ActionItem(titleId);
    }
}
