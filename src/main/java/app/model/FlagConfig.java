/*
 * Holds one final boolean, false when built with the no-argument constructor.
 */
package app.model;

public class FlagConfig {
    private final boolean value;

    public FlagConfig() {
        this(false);
    }

    public FlagConfig(boolean enabled) {
        this.value = enabled;
    }
}
