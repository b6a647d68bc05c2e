package events;

/**
 * Posted after memories (stories) were regenerated or changed.
 */
public class StoryChangedEvent {
    public StoryChangedEvent() {
    }

    public static StoryChangedEvent create() {
        return new StoryChangedEvent();
    }
}
