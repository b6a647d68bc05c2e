/*
 * Concrete DelegateFragment whose forwarded callbacks all reach one DeferredLifecycleDelegate
 * created with this fragment.
 */
package app.fragment2;

import app.delegate.DeferredLifecycleDelegate;
import app.delegate.LifecycleDelegate;

public final class DeferredLifecycleFragment extends DelegateFragment {

    private final LifecycleDelegate engine = new DeferredLifecycleDelegate(this);

    @Override
    public LifecycleDelegate getTarget() {
        return engine;
    }
}
