/* Stand-in for the ad SDK's dialog style: no ad dialog is ever shown. */
package adconfig;

/**
 * Look of the SDK's dialogs (light or dark).
 */
public class DialogStyle {
    private boolean dark;

    public DialogStyle setDark(boolean dark) {
        this.dark = dark;
        return this;
    }

    public boolean isDark() {
        return dark;
    }
}
