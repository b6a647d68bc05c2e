package app.model;

/**
 * Posted when the device media store changed, so that every media page reloads.
 */
public class MediaDataChangeEvent {
}
