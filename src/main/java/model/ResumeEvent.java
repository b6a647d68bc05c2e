package model;

/**
 * Posted when the search screen should refresh after resuming.
 */
public class ResumeEvent {
}
