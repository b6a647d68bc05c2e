/*
 * Places a title view at the bottom of the header layout and, as the header is translated, slides
 * it horizontally and scales it about its start edge. The layout direction is read when the header
 * dependency is found and is then used by every position update.
 */
package com.prisario.gallery.module.behavior.albumimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import util.DensityUtil;
import util.LayoutUtil;

import app.resources.ResourceIds;

public class AlbumImageTitleBehavior extends CoordinatorLayout.Behavior<View> {
    boolean isRtl;

    public AlbumImageTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        if (dependency.getId() == ResourceIds.headerLayout) {
            isRtl = LayoutUtil.isRtl(parent);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        int height = child.getHeight();
        int totalHeight = dependency.getHeight();
        View view = parent.findViewById(ResourceIds.toolbar);
        int offset = totalHeight - view.getHeight();
        // Bottom-aligns the title inside the header and carries it along with the header's
        // translation.
        float translationY = dependency.getTranslationY() + (float) (totalHeight - height);
        // For a header translation between minus offset and 0 this runs from -1 to 0: header 600,
        // toolbar 150 and translation -225 give -0.5, so the title moves 20 of the 40 units passed
        // to DensityUtil.dp2px toward the end side and scales to 0.8125.
        float percent = dependency.getTranslationY() / offset;
        float translationX = (isRtl ? DensityUtil.dp2px(child.getContext(), 40F) : -DensityUtil.dp2px(child.getContext(), 40F)) * percent;
        child.setTranslationY(translationY);
        child.setTranslationX(translationX);
        float scale = 1F + 0.375F * percent;
        // The pivot is at the start edge (left, or right in RTL), so shrinking keeps that edge in
        // place.
        if (isRtl) {
            child.setPivotX(child.getWidth());
        } else {
            child.setPivotX(0);
        }
        child.setPivotY(height / 2F);
        child.setScaleX(scale);
        child.setScaleY(scale);
        return true;
    }
}
