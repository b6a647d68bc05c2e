package com.prisario.gallery.view;

import android.view.View;

/**
 * The click feedback of the gallery's covers: the view shrinks a little and springs back.
 */
final class ClickAnimation {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION = 150;

    private ClickAnimation() {
    }

    static void play(View view) {
        view.animate().cancel();
        view.setScaleX(PRESSED_SCALE);
        view.setScaleY(PRESSED_SCALE);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    static void reset(View view) {
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
