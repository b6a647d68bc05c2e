/*
 * Glide target for an ImageView that keeps the Animatable a load delivered and controls it across
 * the load and lifecycle callbacks. A delivered resource goes to the subclass's setResource,
 * unless a transition already placed it, and is then recorded by startAnimation, which starts it
 * only when AppConfig.animationEnabled is set. Load start, failure and clear push null through
 * setResource before showing their own drawable, which also drops the stored Animatable. onStop
 * stops the stored animation and onStart restarts it under the same flag.
 */
package app.imageload;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import app.gallery.AppConfig;

public abstract class AnimatableImageTarget extends ImageViewTarget<Object> implements Transition.ViewAdapter {
    /**
     * Last Animatable resource, or null after a non-animatable or null resource; kept even while
     * animation is disabled so onStop and onStart can still reach it.
     */
    private Animatable currentAnimatable;

    protected abstract void setResource(Object resource);

    public AnimatableImageTarget(ImageView imageView) {
        super(imageView);
    }

    /**
     * Records the resource as the current animatable; with animation disabled it is stored but not
     * started.
     */
    private void startAnimation(Object resource) {
        if (resource instanceof Animatable) {
            this.currentAnimatable = (Animatable) resource;
            if (AppConfig.animationEnabled) {
                this.currentAnimatable.start();
                return;
            }
            return;
        }
        this.currentAnimatable = null;
    }

    private void setResourceAndAnimate(Object resource) {
        setResource(resource);
        startAnimation(resource);
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // transition.transition returns true when it has put the resource into the view itself
        // through this adapter, so only the animation is started; with no transition or a declined
        // one, setResource must show it.
        if (transition == null || !transition.transition(resource, this)) {
            setResourceAndAnimate(resource);
        } else {
            startAnimation(resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        super.onLoadFailed(drawable);
        // setResource(null) runs before setDrawable so the null the subclass puts into the view
        // does not overwrite the error drawable; it also clears the stored Animatable.
        setResourceAndAnimate(null);
        setDrawable(drawable);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        super.onLoadStarted(drawable);
        // Same order as onLoadFailed: drop the previous result, then show the placeholder.
        setResourceAndAnimate(null);
        setDrawable(drawable);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        super.onLoadCleared(drawable);
        // The running animation is stopped before setResourceAndAnimate(null) drops the reference;
        // after that, onStop could no longer reach it.
        Animatable animatable = this.currentAnimatable;
        if (animatable != null) {
            animatable.stop();
        }
        setResourceAndAnimate(null);
        setDrawable(drawable);
    }

    public void setDrawable(Drawable drawable) {
        this.view.setImageDrawable(drawable);
    }

    @Override
    public void onStart() {
        Animatable animatable = this.currentAnimatable;
        // Restarts when the host returns to the foreground, still gated on
        // AppConfig.animationEnabled.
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
