package hf;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty methods; override the ones needed.
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
