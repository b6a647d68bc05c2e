/* Stand-in for the ad SDK's activity list: kept only so the app can configure it; no ad is ever shown. */
package adconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities on which the ad SDK must not show anything.
 */
public class ActivitySettings {
    private final List<Class<?>> activities = new ArrayList<>();

    public ActivitySettings addActivity(Class<?> activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        return this;
    }

    public List<Class<?>> getActivities() {
        return activities;
    }
}
