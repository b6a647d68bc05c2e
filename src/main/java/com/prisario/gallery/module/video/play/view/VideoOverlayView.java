package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoOverlayView extends FrameLayout {

    public VideoOverlayView(Context context) {
        this(context, null);
    }

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
