package app.model;

/**
 * Posted to ask the pages to reload their data.
 */
public class DataRefreshEvent {
}
