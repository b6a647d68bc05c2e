/*
 * Shrinks and fades slideshow pages as they move off centre, and hides any page more than one page
 * away.
 */
package app.pager;

import android.view.View;

/**
 * Pages shrink and fade as they slide out and grow back as they come in.
 */
public class ZoomTransformer implements PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        page.setRotationY(0f);
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Scale falls with distance but stops at 0.85: position 0.1 gives 0.9, and 0.5 gives 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float verticalMargin = page.getHeight() * (1 - scale) / 2;
        float horizontalMargin = page.getWidth() * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2 : -horizontalMargin + verticalMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha maps scale 0.85 to 1 onto 0.5 to 1, so scale 0.9 gives about 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
