/*
 * Rotates each page about its shared edge, 90 degrees per page of offset; pages a page or more
 * away are hidden.
 */
package app.pager;

import android.view.View;

/**
 * Pages are the faces of a cube that turns.
 */
public class CubeTransformer implements PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(position <= -1 || position >= 1 ? 0f : 1f);
        page.setTranslationX(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setCameraDistance(page.getWidth() * 12f);
        // The left page hinges on its right edge, so position -0.5 turns it -45 degrees.
        page.setPivotX(position < 0 ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
