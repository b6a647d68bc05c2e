package events;

/**
 * Posted after all-files access was granted.
 */
public class FileAccessGrantedEvent {
    public FileAccessGrantedEvent() {
    }

    public static FileAccessGrantedEvent create() {
        return new FileAccessGrantedEvent();
    }
}
