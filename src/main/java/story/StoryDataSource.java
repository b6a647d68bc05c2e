package story;

import java.util.List;

import storydata.StoryEntry;

/**
 * The items the editor offers by category (stickers, emoji ...).
 */
public interface StoryDataSource {

    List getItems(int type);

    List getCategories();

    int getCount(int type);

    StoryEntry getDefaultEntry();

    List getAllItems();
}
