package app.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import widget.CheckableImageView;

/**
 * The checkable grid cell of the story image picker.
 */
public class CheckableItemView extends CheckableImageView {

    /**
     * Told about taps and long presses on the cell, as {@link CheckableListener}.
     */
    public interface Listener extends CheckableListener {
    }

    public CheckableItemView(Context context) {
        this(context, null);
    }

    public CheckableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
