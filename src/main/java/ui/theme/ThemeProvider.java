/*
 * Source of the current theme, the default callback for tagged views, and the setter ThemeManager
 * uses to change the theme.
 */
package ui.theme;

public interface ThemeProvider {

    Theme getTheme();

    ThemeCallback getCallback();

    void setTheme(Theme theme);
}
