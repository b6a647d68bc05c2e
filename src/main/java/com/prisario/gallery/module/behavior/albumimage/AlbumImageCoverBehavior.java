/*
 * Makes a child view follow the vertical translation of the scroll content view and fades in the
 * child's cover mask as that translation grows, so the cover moves in step with the content and
 * darkens as it is pushed away.
 */
package com.prisario.gallery.module.behavior.albumimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.resources.ResourceIds;

public class AlbumImageCoverBehavior extends CoordinatorLayout.Behavior<View> {

    public AlbumImageCoverBehavior() {
        super();
    }

    public AlbumImageCoverBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency.getId() == ResourceIds.scrollContent;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        float scrollY = dependency.getTranslationY();
        child.setTranslationY(scrollY);
        // Alpha is the translation as a fraction of half the child's height: for a 600 px child
        // moved up 150 px, 150 / 300 gives 0.5.
        child.findViewById(ResourceIds.coverMask).setAlpha(Math.abs(scrollY / (float) (child.getHeight() / 2)));
        return true;
    }
}
