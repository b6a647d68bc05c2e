package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image (an album cover, an add button) that plays a short shrink-and-return animation when
 * its owner reports a click.
 */
public class ClickAnimImageView extends AppCompatImageView {

    public ClickAnimImageView(Context context) {
        this(context, null);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playClickAnim() {
        ClickAnimation.play(this);
    }

    public void playClickAnimation() {
        playClickAnim();
    }

    public void startClickAnim() {
        playClickAnim();
    }

    public void startClickAnimation() {
        playClickAnim();
    }
}
