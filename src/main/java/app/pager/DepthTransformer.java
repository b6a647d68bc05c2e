/*
 * Leaves pages at or left of centre as they are and fades and shrinks the incoming right-hand
 * page, shifting it back over the centre so it seems to rise from behind.
 */
package app.pager;

import android.view.View;

/**
 * The leaving page slides away normally; the next one rises from behind it, fading and growing.
 */
public class DepthTransformer implements PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        page.setRotationY(0f);
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            // Scale runs from 0.75 at position 1 to 1 at position 0; position 0.5 gives 0.875.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
