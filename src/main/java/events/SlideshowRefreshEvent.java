package events;

/**
 * Posted when the slideshow settings changed while a preview is open.
 */
public class SlideshowRefreshEvent {
}
