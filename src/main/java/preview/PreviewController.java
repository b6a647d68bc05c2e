package preview;

import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.ImageOperations;

/**
 * Writes the turns made in the preview to the image file. Quick turns are gathered: the file is
 * turned once, by the last total, a moment after the last turn.
 */
public class PreviewController {

    private static final long DELAY = 800;

    private final BaseActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public PreviewController(BaseActivity activity) {
        this.activity = activity;
    }

    /** Drops a turn not yet written. */
    public void reset() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    /** The image now shows turned by degrees (clockwise) from its file. */
    public void update(ImageEntity entity, int degrees) {
        reset();
        if (degrees % 360 == 0) {
            return;
        }
        pending = () -> {
            pending = null;
            ImageOperations.rotateImage(activity, entity, degrees);
        };
        handler.postDelayed(pending, DELAY);
    }
}
