package com.prisario.gallery.view.recyclerview;

/**
 * A view holder that reacts when {@link SelectionCallback} picks it up (pressed) and drops it.
 */
public interface PressListener {

    void onPressed();

    void onPressReleased();
}
