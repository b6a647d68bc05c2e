package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical drag of the full-screen preview. Dragging the picture down moves it with the
 * finger and fades the background; let go far enough it closes the preview, else it springs
 * back. Dragging up moves the drag targets (the info and tool bars) up; let go far enough it asks
 * for the details. A zoomed picture keeps its own drags (it forbids interception).
 */
public class SlideUpLayout extends FrameLayout {

    /**
     * Told about the drags (the preview's names).
     */
    public interface SlideListener {

        void onSlideStart();

        /** The drag was let go short of an action; everything went back. */
        void onSlideRelease();

        /** Dragged down far enough: close. */
        void onBack();

        /** Dragged up far enough: show the details. */
        void onInfoClick();
    }

    /**
     * The same drags under the names the intent preview uses.
     */
    public interface OnSlideListener {

        void onDragStart();

        void onDragCancel();

        void onDismiss();

        void onSlideUp();
    }

    private final int touchSlop;
    private final List<View> dragTargets = new ArrayList<>();
    private SlideListener listener;
    private View background;
    private View content;
    private float downX;
    private float downY;
    private boolean dragging;
    private float dragY;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setOnSlideListener(final OnSlideListener listener) {
        setListener(listener == null ? null : new SlideListener() {
            @Override
            public void onSlideStart() {
                listener.onDragStart();
            }

            @Override
            public void onSlideRelease() {
                listener.onDragCancel();
            }

            @Override
            public void onBack() {
                listener.onDismiss();
            }

            @Override
            public void onInfoClick() {
                listener.onSlideUp();
            }
        });
    }

    /**
     * The view whose background fades during a downward drag and the view that follows the finger
     * (by default this layout's children).
     */
    public void bindTargets(View background, View content) {
        this.background = background;
        this.content = content;
    }

    /** A view that moves up with an upward drag. */
    public void addDragTarget(View target) {
        if (target != null && !dragTargets.contains(target)) {
            dragTargets.add(target);
        }
    }

    private float closeDistance() {
        return getHeight() / 5f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (ev.getPointerCount() == 1 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                    dragging = true;
                    downY = ev.getY();
                    if (listener != null) {
                        listener.onSlideStart();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragY = event.getY() - downY;
                applyDrag(dragY);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (dragY > closeDistance()) {
                    if (listener != null) {
                        listener.onBack();
                    }
                } else if (-dragY > closeDistance() / 2) {
                    reset();
                    if (listener != null) {
                        listener.onInfoClick();
                    }
                } else {
                    animateBack();
                    if (listener != null) {
                        listener.onSlideRelease();
                    }
                }
                dragY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void applyDrag(float dy) {
        if (dy >= 0) {
            float fraction = Math.min(1f, dy / Math.max(1f, getHeight()));
            View moving = content != null ? content : getChildCount() > 0 ? getChildAt(0) : null;
            if (moving != null) {
                moving.setTranslationY(dy);
                moving.setScaleX(1f - fraction / 2);
                moving.setScaleY(1f - fraction / 2);
            }
            if (background != null && background.getBackground() != null) {
                background.getBackground().setAlpha((int) (255 * (1f - fraction)));
            }
            for (View target : dragTargets) {
                target.setTranslationY(0);
                target.setAlpha(1f - Math.min(1f, fraction * 4));
            }
        } else {
            for (View target : dragTargets) {
                target.setTranslationY(dy / 2);
            }
        }
    }

    private void animateBack() {
        View moving = content != null ? content : getChildCount() > 0 ? getChildAt(0) : null;
        if (moving != null) {
            moving.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        if (background != null && background.getBackground() != null) {
            background.getBackground().setAlpha(255);
        }
        for (View target : dragTargets) {
            target.animate().translationY(0).alpha(1f).setDuration(200).start();
        }
    }

    /** Stops a drag in progress and puts everything back. */
    public void cancelDrag() {
        dragging = false;
        dragY = 0;
        animateBack();
        if (listener != null) {
            listener.onSlideRelease();
        }
    }

    /** Puts everything back at once (the preview was closed). */
    public void reset() {
        dragging = false;
        dragY = 0;
        View moving = content != null ? content : getChildCount() > 0 ? getChildAt(0) : null;
        if (moving != null) {
            moving.animate().cancel();
            moving.setTranslationY(0);
            moving.setScaleX(1f);
            moving.setScaleY(1f);
        }
        if (background != null && background.getBackground() != null) {
            background.getBackground().setAlpha(255);
        }
        for (View target : dragTargets) {
            target.animate().cancel();
            target.setTranslationY(0);
            target.setAlpha(1f);
        }
    }

    /** The preview is shown again: start from rest. */
    public void show() {
        reset();
    }
}
