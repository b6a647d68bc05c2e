package app.delegate;

import android.content.Intent;

/**
 * What a headless request fragment forwards its callbacks to; it passes the results on to the
 * {@link RequestListener}.
 */
public interface LifecycleDelegate {
    void setPaused(boolean paused);

    void setListener(RequestListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onDestroy();
}
