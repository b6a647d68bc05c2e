package app.provider;

import java.util.List;

/**
 * Supplies the editor's resource items: those of one type (1 to 10, anything else giving the
 * default items), the recently used ones, and the categories.
 */
public interface ItemProvider {
    List getItems(int type);

    List getRecentItems();

    List getCategories();

    List getDefaultItems();

    List getType1Items();

    List getType2Items();

    List getType3Items();

    List getType4Items();

    List getType5Items();

    List getType6Items();

    List getType7Items();

    List getType8Items();

    List getType9Items();

    List getType10Items();
}
