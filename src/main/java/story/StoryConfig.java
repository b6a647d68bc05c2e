package story;

import app.story.StoryTypes;

/**
 * Memory settings shared by the screens: memory ids from firstCustomStoryId on are the user's own.
 */
public final class StoryConfig {

    public static int firstCustomStoryId = StoryTypes.CUSTOM_MIN_ID;

    private StoryConfig() {
    }
}
