package events;

/**
 * Posted when an edited image was saved and previews should resync.
 */
public class EditSyncEvent {
}
