package app.pager;

import android.view.View;

/**
 * The page turns over around its vertical middle, showing the next page on its back.
 */
public class FlipTransformer implements PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationX(-position * page.getWidth());
        page.setCameraDistance(page.getWidth() * 12f);
        if (Math.abs(position) < 0.5f) {
            page.setAlpha(1f);
            page.setRotationY(180f * position);
        } else {
            page.setAlpha(0f);
        }
    }
}
