package app.model;

/**
 * Posted when the slideshow mode changed.
 */
public class SlideModeChangeEvent {
}
