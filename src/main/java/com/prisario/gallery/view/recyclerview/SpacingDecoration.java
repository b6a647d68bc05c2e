package com.prisario.gallery.view.recyclerview;

/**
 * The same even gap as {@link SpaceItemDecoration}, under the name the scan result grid uses.
 */
public class SpacingDecoration extends SpaceItemDecoration {

    public SpacingDecoration(int space) {
        super(space);
    }
}
