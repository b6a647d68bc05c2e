/*
 * Boolean wrapper with a final field, created through the of factory; each call returns a new
 * instance.
 */
package app.model;

public class FlagHolder {
    private final boolean enabled;

    private FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public static FlagHolder of(boolean enabled) {
        return new FlagHolder(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
