package com.prisario.gallery.view.recyclerview.layoutmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of pages: a fling stops on one item, and in portrait an item as wide as the list is
 * narrowed by the peek width so that the next item shows at the edge. In landscape (or wide
 * mode) items keep the width their adapter gives them.
 */
public class PageLayoutManager extends LinearLayoutManager {

    private final int peekWidth;
    private boolean landscape;
    private PagerSnapHelper snapHelper;

    public PageLayoutManager(Context context, int orientation, boolean reverseLayout, int peekWidth) {
        super(context, orientation, reverseLayout);
        this.peekWidth = peekWidth;
    }

    public void setLandscape(boolean landscape) {
        if (this.landscape != landscape) {
            this.landscape = landscape;
            requestLayout();
        }
    }

    public void setWideMode(boolean wideMode) {
        setLandscape(wideMode);
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!landscape && getOrientation() == HORIZONTAL && params != null
                && params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthUsed += peekWidth;
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (snapHelper == null && view.getOnFlingListener() == null) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(view);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }
    }
}
