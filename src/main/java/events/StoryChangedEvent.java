package events;

import app.model.EmptyHolderTenth;

/**
 * Posted after memories (stories) were regenerated or changed. It is the same event as
 * {@link EmptyHolderTenth}, the one the memory lists (StoryHeaderPage, MemoryAllActivity) listen for.
 */
public class StoryChangedEvent {
    private StoryChangedEvent() {
    }

    public static EmptyHolderTenth create() {
        return EmptyHolderTenth.create();
    }
}
