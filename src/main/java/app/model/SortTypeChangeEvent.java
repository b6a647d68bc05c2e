package app.model;

/**
 * Posted when the sort order of albums or images changed.
 */
public class SortTypeChangeEvent {
}
