/*
 * Fallback provider holding one DefaultTheme. It has no callback for tagged views, and setTheme
 * ignores its argument, so the theme it returns never changes.
 */
package ui.theme;

class DefaultThemeProvider implements ThemeProvider {

    private final Theme defaultTheme = new DefaultTheme();

    @Override
    public Theme getTheme() {
        return defaultTheme;
    }

    @Override
    public ThemeCallback getCallback() {
        return null;
    }

    @Override
    public void setTheme(Theme theme) {

    }
}
