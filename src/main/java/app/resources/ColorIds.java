package app.resources;

/**
 * Colour ids, read through R. The fields are not final, like the other holders.
 */
public abstract class ColorIds {
    public static int highlight_color_dark = R.color.highlight_color_dark;
    public static int highlight_color_light = R.color.highlight_color_light;
    public static int highlight_dark = R.color.highlight_dark;
    public static int highlight_light = R.color.highlight_light;
    public static int highlightDark = R.color.highlightDark;
    public static int highlightLight = R.color.highlightLight;
    public static int text_highlight_dark = R.color.text_highlight_dark;
    public static int text_highlight_light = R.color.text_highlight_light;
}
