package model;

/**
 * Posted to make the search screen store its current query.
 */
public class SaveSearchTextEvent {
}
