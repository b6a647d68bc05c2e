package app.model;

/**
 * Posted when the security setup (password, question, e-mail) is finished.
 */
public class SecuritySetFinishEvent {
}
