package events;

/**
 * Posted to ask an open preview to redraw its current item.
 */
public class PreviewRefreshEvent {
}
