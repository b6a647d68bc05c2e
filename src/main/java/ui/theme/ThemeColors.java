/*
 * Static color picks for BaseTheme. Each method returns one of two fixed ARGB constants chosen by
 * its flag; getTintFor builds its pair by masking the platform's black and white.
 */
package ui.theme;

import android.graphics.Color;

public abstract class ThemeColors {

    public static int getOverlayFor(boolean isLightMode) {
        return isLightMode ? 0x8A000000 : 0xB3FFFFFF;
    }

    public static int getTintFor(boolean isLightTheme) {
        return isLightTheme ? Color.BLACK & 0x1A000000 : Color.WHITE & 0x26FFFFFF;
    }

    public static int getShadowFor(boolean isLightTheme) {
        return isLightTheme ? 0xDE000000 : 0xFFFFFFFF;
    }
}
