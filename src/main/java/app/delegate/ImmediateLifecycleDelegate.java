/*
 * Hands each activity or permission result to the listener, then clears the host fragment unless
 * paused; a subclass can run these same steps later by calling them through super.
 */
package app.delegate;

import android.content.Intent;

import app.fragment.PermissionFragment;

/**
 * Passes each result to the listener as soon as it arrives, then removes its fragment unless it
 * is paused (kept for more requests).
 */
public class ImmediateLifecycleDelegate implements LifecycleDelegate {
    protected final PermissionFragment fragment;
    protected RequestListener listener;
    /**
     * While true, results leave the fragment in place so it can serve further requests.
     */
    protected boolean paused;

    public ImmediateLifecycleDelegate(PermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        finishIfDone();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        finishIfDone();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // After this, results still clear the fragment but reach no listener.
        listener = null;
    }

    /**
     * Runs after the listener is told, so the fragment is still there during the callback.
     */
    protected void finishIfDone() {
        if (!paused) {
            fragment.clear();
        }
    }
}
