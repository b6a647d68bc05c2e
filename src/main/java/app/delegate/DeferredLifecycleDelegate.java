package app.delegate;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.fragment.PermissionFragment;

/**
 * Holds the results back until the host is resumed, then passes them on in order, so the
 * listener may show dialogs or start screens.
 */
public class DeferredLifecycleDelegate extends ImmediateLifecycleDelegate {
    private final List<Runnable> pending = new ArrayList<>();

    public DeferredLifecycleDelegate(PermissionFragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        deliver(() -> super.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        deliver(() -> super.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    @Override
    public void onResume() {
        List<Runnable> ready = new ArrayList<>(pending);
        pending.clear();
        for (Runnable result : ready) {
            result.run();
        }
    }

    @Override
    public void onDestroy() {
        pending.clear();
        super.onDestroy();
    }

    /**
     * Android calls the result methods just before onResume when the host comes back, so the
     * result is queued and onResume delivers it.
     */
    private void deliver(Runnable result) {
        pending.add(result);
    }
}
