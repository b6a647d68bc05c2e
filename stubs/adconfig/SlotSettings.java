/* Stand-in for the ad SDK's slot list: kept only so the app can configure it; no ad is ever shown. */
package adconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad slots the app declares by name.
 */
public class SlotSettings {
    private final List<String> slots = new ArrayList<>();

    public SlotSettings addSlot(String name) {
        if (!slots.contains(name)) {
            slots.add(name);
        }
        return this;
    }

    public List<String> getSlots() {
        return slots;
    }
}
