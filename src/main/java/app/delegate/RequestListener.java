package app.delegate;

import android.content.Intent;

/**
 * Receives the results that a headless request fragment collects for its caller.
 */
public interface RequestListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
