package story;

import app.story.StoryTypes;

/**
 * Memory ids: from FIRST_CUSTOM_GROUP_ID on they are the user's own.
 */
public final class StoryConstants {

    public static final int FIRST_CUSTOM_GROUP_ID = StoryTypes.CUSTOM_MIN_ID;

    private StoryConstants() {
    }
}
