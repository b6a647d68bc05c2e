/*
 * Returns the color with its alpha replaced by a fraction from 0 to 1, scaled to 0–255 and
 * truncated, so 0.5 gives 127.
 */
package app.gallery;

import android.graphics.Color;

public abstract class ColorUtils {
    public static int withAlpha(int color, float alpha) {
        return Color.argb((int) (alpha * 255.0f), Color.red(color), Color.green(color), Color.blue(color));
    }
}
