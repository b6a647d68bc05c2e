package event;

/**
 * Posted after memories (stories) were added or changed.
 */
public class StoriesChangedEvent {
    public StoriesChangedEvent() {
    }

    public static StoriesChangedEvent create() {
        return new StoriesChangedEvent();
    }
}
