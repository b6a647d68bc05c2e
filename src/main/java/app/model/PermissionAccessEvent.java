package app.model;

/**
 * Posted after media access was granted, so that pages load what they could not before.
 */
public class PermissionAccessEvent {
}
