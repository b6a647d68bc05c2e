package video;

/**
 * Posted when the subtitle of the playing video changed.
 */
public class VideoSubtitleEvent {
}
