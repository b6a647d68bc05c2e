package events;

/**
 * Posted after the images of a memory (story) changed.
 */
public class StoryChangeEvent {
    public StoryChangeEvent() {
    }

    public static StoryChangeEvent create() {
        return new StoryChangeEvent();
    }
}
