/*
 * Contract for holding request state: a LifecycleDelegate target, a model object, a pause flag, a
 * RequestListener callback and a clear operation.
 */
package app.fragment;

import app.delegate.LifecycleDelegate;
import app.delegate.RequestListener;

public interface RequestHost {

    LifecycleDelegate getTarget();

    void setModel(Object o);

    void clear();

    void setPaused(boolean paused);

    void setListener(RequestListener callback);
}
