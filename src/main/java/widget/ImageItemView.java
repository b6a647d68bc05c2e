package widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid cell of the story cover picker; the current cover is shown selected.
 */
public class ImageItemView extends CheckableImageView {

    /**
     * Told about taps and long presses on the cell, as {@link CheckableListener}.
     */
    public interface ItemListener extends CheckableListener {
    }

    public ImageItemView(Context context) {
        this(context, null);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picker's listener reads onItemClick(longPress): a tap picks the cell (false), a long
     * press previews it (true).
     */
    @Override
    public void setListener(CheckableListener listener) {
        super.setListener(listener == null ? null : new CheckableListener() {
            @Override
            public void onItemClick(boolean open) {
                listener.onItemClick(false);
            }

            @Override
            public void onItemLongClick(boolean checked) {
                listener.onItemClick(true);
            }
        });
    }
}
