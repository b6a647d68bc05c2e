/* Stand-in for the ad SDK's settings: kept only so the app can configure it; no ad is ever shown. */
package adconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Global ad switches: all ads, per ad type, named options and per-slot options.
 */
public class AdSettings {
    private boolean enabled;
    private final Map<Integer, Boolean> typeEnabled = new HashMap<>();
    private final Map<String, Boolean> options = new HashMap<>();
    private final Map<String, Boolean> slotOptions = new HashMap<>();

    public AdSettings setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AdSettings setTypeEnabled(int type, boolean enabled) {
        typeEnabled.put(type, enabled);
        return this;
    }

    public AdSettings setOption(String name, boolean value) {
        options.put(name, value);
        return this;
    }

    public AdSettings setSlotOption(String slot, boolean value) {
        slotOptions.put(slot, value);
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTypeEnabled(int type) {
        Boolean value = typeEnabled.get(type);
        return value != null && value;
    }

    public boolean getOption(String name) {
        Boolean value = options.get(name);
        return value != null && value;
    }

    public boolean getSlotOption(String slot) {
        Boolean value = slotOptions.get(slot);
        return value != null && value;
    }
}
