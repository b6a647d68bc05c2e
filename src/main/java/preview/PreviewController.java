package preview;

import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.ImageOperations;

/**
 * Writes the turns made in the preview to the image file. Quick turns are gathered: the file is
 * turned once, by their sum, a moment after the last turn.
 */
public class PreviewController {

    private static final long DELAY = 800;

    private final BaseActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private ImageEntity pendingEntity;
    private int pendingDegrees;

    public PreviewController(BaseActivity activity) {
        this.activity = activity;
    }

    /** Drops a turn not yet written. */
    public void reset() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        pendingEntity = null;
        pendingDegrees = 0;
    }

    /**
     * The image was turned a further degrees (clockwise); a turn not yet written for another image
     * is written first.
     */
    public void update(ImageEntity entity, int degrees) {
        Runnable other = pendingEntity != null && pendingEntity != entity ? pending : null;
        int total = (other == null ? pendingDegrees : 0) + degrees;
        reset();
        if (other != null) {
            other.run();
        }
        if (total % 360 == 0) {
            return;
        }
        pendingEntity = entity;
        pendingDegrees = total;
        pending = () -> {
            reset();
            ImageOperations.rotateImage(activity, entity, total);
        };
        handler.postDelayed(pending, DELAY);
    }
}
