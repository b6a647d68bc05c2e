package app.model;

/**
 * Posted when the date grouping of the photo grid (day, month, ...) changed.
 */
public class DateViewChangeEvent {
}
