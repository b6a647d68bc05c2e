/*
 * Base for headless fragments that attach themselves to a FragmentManager, detach on clear, and
 * forward framework callbacks to the delegate that subclasses return from getTarget. Each
 * forwarded callback runs the superclass implementation first, then the delegate.
 */
package app.fragment2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import app.fragment.PermissionFragment;

import app.delegate.RequestListener;

public abstract class DelegateFragment extends Fragment implements PermissionFragment {

    public void attachTo(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        // Added with no container view and tagged by toString(); commitAllowingStateLoss lets this
        // run after the host has saved its state, though the add may then be lost on restore.
        fragmentManager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    @Override
    public void setModel(Object model) {
        // The model must be a FragmentManager, else a ClassCastException is thrown; a null model
        // is ignored by attachTo.
        FragmentManager fragmentManager = (FragmentManager) model;
        attachTo(fragmentManager);
    }

    @Override
    public void clear() {
        FragmentManager fm = getFragmentManager();
        // Null once the fragment is detached, which makes clear a no-op.
        if (fm == null) {
            return;
        }
        fm.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void setPaused(boolean v) {
        getTarget().setPaused(v);
    }

    @Override
    public void setListener(RequestListener callback) {
        getTarget().setListener(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTarget().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getTarget().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getTarget().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        getTarget().onResume();
    }
}
