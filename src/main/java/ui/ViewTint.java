package ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view, and what it draws, to a rounded rectangle.
 */
public final class ViewTint {

    private ViewTint() {
    }

    /**
     * Rounds the view's corners by radius pixels; 0 or less removes the clipping.
     */
    public static void apply(View view, int radius) {
        if (view == null) {
            return;
        }
        if (radius <= 0) {
            view.setClipToOutline(false);
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void setCornerRadius(View view, int radius) {
        apply(view, radius);
    }

    public static void setRoundRadius(View view, int radius) {
        apply(view, radius);
    }

    public static void applyCorner(View view, int radius) {
        apply(view, radius);
    }
}
