package app.imageload;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import s5.k_2;

import app.gallery.AppConfig;

/**
 * Keeps the last Animatable it was given, so onStart and onStop can resume and pause it. It clears
 * the view before showing a placeholder or error drawable.
 */
public abstract class AnimatableImageTarget extends k_2 implements t5.b_2.a_2 {
    private Animatable currentAnimatable;

    protected abstract void setResource(Object resource);

    public AnimatableImageTarget(ImageView imageView) {
        super(imageView);
    }

    private void startAnimation(Object resource) {
        if (resource instanceof Animatable) {
            this.currentAnimatable = (Animatable) resource;
            // When animationEnabled is off, the animation is kept but not started.
            if (AppConfig.animationEnabled) {
                this.currentAnimatable.start();
                return;
            }
            return;
        }
        // A non-animated resource drops the old reference, so onStart cannot restart a stale
        // animation.
        this.currentAnimatable = null;
    }

    private void setResourceAndAnimate(Object resource) {
        setResource(resource);
        startAnimation(resource);
    }

    @Override
    public void b(Object resource, t5.b_2 transition) {
        // When transition.a returns true, the resource is not set here; only its animation is
        // handled.
        if (transition == null || !transition.a(resource, this)) {
            setResourceAndAnimate(resource);
        } else {
            startAnimation(resource);
        }
    }

    @Override
    public void d(Drawable drawable) {
        super.d(drawable);
        // null goes through setResource first. Doing it after setDrawable would wipe out the
        // drawable just set.
        setResourceAndAnimate(null);
        setDrawable(drawable);
    }

    @Override
    public void f(Drawable drawable) {
        super.f(drawable);
        setResourceAndAnimate(null);
        setDrawable(drawable);
    }

    @Override
    public void h(Drawable drawable) {
        super.h(drawable);
        // Must stop before setResourceAndAnimate(null), because that call clears the reference.
        Animatable animatable = this.currentAnimatable;
        if (animatable != null) {
            animatable.stop();
        }
        setResourceAndAnimate(null);
        setDrawable(drawable);
    }

    public void setDrawable(Drawable drawable) {
        ((ImageView) this.d).setImageDrawable(drawable);
    }

    @Override
    public void onStart() {
        Animatable animatable = this.currentAnimatable;
        if (animatable != null && AppConfig.animationEnabled) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        Animatable animatable = this.currentAnimatable;
        if (animatable != null) {
            animatable.stop();
        }
    }
}
