package com.prisario.gallery.view.recyclerview;

/**
 * A view holder that plays a press animation while {@link SelectionCallback} holds it.
 */
public interface PressAnimatable {

    void startPressAnimation();

    void stopPressAnimation();
}
