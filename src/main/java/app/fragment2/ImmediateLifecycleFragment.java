/*
 * Concrete DelegateFragment whose forwarded callbacks all reach one ImmediateLifecycleDelegate
 * created with this fragment.
 */
package app.fragment2;

import app.delegate.ImmediateLifecycleDelegate;
import app.delegate.LifecycleDelegate;

public final class ImmediateLifecycleFragment extends DelegateFragment {

    private final LifecycleDelegate engine = new ImmediateLifecycleDelegate(this);

    @Override
    public LifecycleDelegate getTarget() {
        return engine;
    }
}
