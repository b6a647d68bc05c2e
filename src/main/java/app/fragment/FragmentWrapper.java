/*
 * Fragment-style contract layered on ContextHost: lifecycle queries, instance retention,
 * permission requests, an argument Bundle and the owning Activity, plus the two activity starts
 * redeclared from ContextHost.
 */
package app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.host.ContextHost;

public interface FragmentWrapper extends ContextHost {

    boolean isRemoving();

    boolean isAdded();

    void setRetainInstance(boolean retain);

    void requestPermissions(String[] permissions, int requestCode);

    Bundle getArguments();

    void setArguments(Bundle args);

    Activity getActivity();


    @Override
    void startActivityForResult(Intent intent, int requestCode);

    @Override
    void startActivity(Intent intent);

}
