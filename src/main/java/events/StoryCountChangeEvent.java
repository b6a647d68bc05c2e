package events;

/**
 * Posted when the number of images of a memory (story) changed.
 */
public class StoryCountChangeEvent {
    private final int storyId;
    private final int count;

    private StoryCountChangeEvent(int storyId, int count) {
        this.storyId = storyId;
        this.count = count;
    }

    public static StoryCountChangeEvent of(int storyId, int count) {
        return new StoryCountChangeEvent(storyId, count);
    }

    public int getStoryId() {
        return storyId;
    }

    public int getCount() {
        return count;
    }
}
