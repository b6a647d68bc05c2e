package app.model;

/**
 * Posted after images were rotated.
 */
public class RotationChangedEvent {
}
