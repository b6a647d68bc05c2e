package app.host;

import android.content.Intent;

/**
 * Something that can start activities (an activity or a fragment).
 */
public interface ContextHost {
    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
