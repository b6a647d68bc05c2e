package events;

/**
 * Posted when the private-space screen resumes.
 */
public class ActivityResumedEvent {
    public ActivityResumedEvent() {
    }

    public static ActivityResumedEvent create() {
        return new ActivityResumedEvent();
    }
}
