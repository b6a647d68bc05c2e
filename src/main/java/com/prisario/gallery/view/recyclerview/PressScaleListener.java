package com.prisario.gallery.view.recyclerview;

/**
 * A view holder that scales down while {@link SelectionCallback} holds it and back when dropped.
 */
public interface PressScaleListener {

    void onPressDown();

    void onPressCancel();
}
