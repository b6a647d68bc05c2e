package model;

/**
 * Posted after the images chosen for a memory (story) changed.
 */
public class StoryUpdateEvent {
    public StoryUpdateEvent() {
    }

    public static StoryUpdateEvent create() {
        return new StoryUpdateEvent();
    }
}
