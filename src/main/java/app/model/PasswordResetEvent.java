package app.model;

/**
 * Posted after the private-space password was reset.
 */
public class PasswordResetEvent {
}
