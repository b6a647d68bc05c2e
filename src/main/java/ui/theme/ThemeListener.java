/*
 * Receives the new theme after a change; ThemeManager.notifyListeners calls each registered
 * instance.
 */
package ui.theme;

public interface ThemeListener {
    void onThemeChanged(Theme theme);
}
