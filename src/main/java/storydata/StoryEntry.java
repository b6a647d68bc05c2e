package storydata;

/**
 * An item the editor offers (a sticker, an emoji ...), as a data source hands it out.
 */
public class StoryEntry {
}
