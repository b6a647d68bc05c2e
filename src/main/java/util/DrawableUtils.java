package util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded button backgrounds built in code.
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /**
     * A rounded rectangle of the colour with the given corner radius (pixels).
     */
    public static GradientDrawable createRoundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A rounded button: the colour normally, the colour with the overlay colour drawn on it while
     * pressed, and the overlay colour alone when disabled.
     */
    public static Drawable createButtonDrawable(int color, int overlayColor, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, createRoundRect(overlayColor, radius));
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRect(blend(color, overlayColor, 0.3f), radius));
        drawable.addState(new int[]{}, createRoundRect(color, radius));
        return drawable;
    }

    public static Drawable createSelector(int color, int overlayColor, int radius) {
        return createButtonDrawable(color, overlayColor, radius);
    }

    public static Drawable createRoundDrawable(int color, int overlayColor, int radius) {
        return createButtonDrawable(color, overlayColor, radius);
    }

    public static Drawable createRoundedBackground(int color, int overlayColor, int radius) {
        return createButtonDrawable(color, overlayColor, radius);
    }

    /**
     * A rounded background of the normal colour that shows the pressed colour while pressed or
     * selected.
     */
    public static Drawable createGradient(int normalColor, int pressedColor, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRect(pressedColor, radius));
        drawable.addState(new int[]{android.R.attr.state_selected}, createRoundRect(pressedColor, radius));
        drawable.addState(new int[]{}, createRoundRect(normalColor, radius));
        return drawable;
    }

    /**
     * Mixes the overlay into the base colour by the overlay's alpha times the given amount.
     */
    private static int blend(int base, int overlay, float amount) {
        float a = ((overlay >>> 24) / 255f) * amount;
        int r = Math.round(((base >> 16) & 0xFF) * (1 - a) + ((overlay >> 16) & 0xFF) * a);
        int g = Math.round(((base >> 8) & 0xFF) * (1 - a) + ((overlay >> 8) & 0xFF) * a);
        int b = Math.round((base & 0xFF) * (1 - a) + (overlay & 0xFF) * a);
        return (base & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
