/*
 * Applies a theme to one tagged view. Returning true tells ThemeManager the view is handled, so
 * the provider's callback does not run.
 */
package ui.theme;

import android.view.View;

public interface ThemeCallback {
    boolean applyTo(Theme theme, Object tag, View view);
}
