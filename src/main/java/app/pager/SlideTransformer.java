package app.pager;

import android.view.View;

/**
 * The plain slide: pages move side by side with no other effect.
 */
public class SlideTransformer implements PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setTranslationX(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotationY(0f);
    }
}
