package util;

import android.content.res.ColorStateList;

/**
 * Colour state lists for tinting icons: one colour normally, another when the view is selected,
 * checked, activated or pressed. The names are those the versions of the app use.
 */
public final class ColorUtil {
    private ColorUtil() {
    }

    public static ColorStateList createStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{
                {android.R.attr.state_selected},
                {android.R.attr.state_checked},
                {android.R.attr.state_activated},
                {android.R.attr.state_pressed},
                {}
        }, new int[]{selectedColor, selectedColor, selectedColor, selectedColor, normalColor});
    }

    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return createStateList(normalColor, selectedColor);
    }

    public static ColorStateList createSelectedTint(int normalColor, int selectedColor) {
        return createStateList(normalColor, selectedColor);
    }

    public static ColorStateList createSelector(int normalColor, int selectedColor) {
        return createStateList(normalColor, selectedColor);
    }

    public static ColorStateList createSelectorColors(int normalColor, int selectedColor) {
        return createStateList(normalColor, selectedColor);
    }

    /**
     * The icon colour, switching to the contrast (accent) colour in the selected states.
     */
    public static ColorStateList getContrastColor(int normalColor, int selectedColor) {
        return createStateList(normalColor, selectedColor);
    }
}
