/*
 * Keeps the child directly below the header_view view: whenever the header moves or resizes, the
 * child's translationY becomes the header's height plus its translationY.
 */
package com.prisario.gallery.module.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.resources.ResourceIds;

public class TitleBarBehavior extends CoordinatorLayout.Behavior<View> {

    public TitleBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == ResourceIds.header_view;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Example: a 120-pixel header pulled up by 40 places the child at 80.
        child.setTranslationY(dependency.getHeight() + dependency.getTranslationY());
        return true;
    }
}
