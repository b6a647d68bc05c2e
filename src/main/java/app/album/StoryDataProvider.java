/*
 * Adapts the editor's StoryDataSource interface onto a MenuItemProvider, which every method
 * reaches through getDataSource. The provider is built on first use from the stored context and
 * reused after that.
 */
package app.album;

import android.content.Context;

import java.util.List;

import story.StoryDataSource;

import storydata.StoryEntry;

public class StoryDataProvider implements StoryDataSource {
    private final Context context;
    private MenuItemProvider dataSource;

    public StoryDataProvider(Context context) {
        this.context = context;
    }

    private MenuItemProvider getDataSource() {
        // Creates the provider only on the first call; later calls reuse it.
        if (this.dataSource == null) {
            this.dataSource = new MenuItemProvider(this.context);
        }
        return this.dataSource;
    }

    @Override
    public List getItems(int type) {
        return getDataSource().getItems(type);
    }

    @Override
    public List getCategories() {
        return getDataSource().getCategories();
    }

    @Override
    public int getCount(int type) {
        return getDataSource().getCount(type);
    }

    @Override
    public StoryEntry getDefaultEntry() {
        return getDataSource().getDefaultEntry();
    }

    @Override
    public List getAllItems() {
        return getDataSource().getAllItems();
    }
}
