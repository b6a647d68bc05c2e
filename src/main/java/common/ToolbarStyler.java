package common;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

import ui.theme.Theme;

/**
 * Colours a toolbar's navigation icon, overflow icon and title with the theme's tint colour.
 */
public final class ToolbarStyler {
    private ToolbarStyler() {
    }

    public static void applyTheme(Toolbar toolbar, Theme theme) {
        if (toolbar == null || theme == null) {
            return;
        }
        int tint = theme.getTintColor();
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation = navigation.mutate();
            navigation.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            toolbar.setNavigationIcon(navigation);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow = overflow.mutate();
            overflow.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            toolbar.setOverflowIcon(overflow);
        }
        toolbar.setTitleTextColor(tint);
        toolbar.setSubtitleTextColor(tint);
    }
}
