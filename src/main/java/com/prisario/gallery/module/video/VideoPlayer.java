package com.prisario.gallery.module.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.prisario.gallery.R;

/**
 * Plays one video in the screen's {@link VideoView}: it starts when ready, a tap shows the
 * controls ({@link MyController}, in the screen's video_controls bar), leaving the screen pauses it
 * and coming back resumes it at the same place. At the end (or on an error not handled) the player
 * closes.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private final Activity activity;
    private final VideoView videoView;
    private final MyController controller;
    private int position;

    public VideoPlayer(View videoView, Activity activity, Uri uri) {
        this.activity = activity;
        this.videoView = (VideoView) videoView;
        this.controller = new MyController(this.videoView, activity.findViewById(R.id.video_controls));
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
        this.videoView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                controller.toggle();
            }
            return true;
        });
        this.videoView.setVideoURI(uri);
    }

    public MyController getController() {
        return controller;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onClose();
    }

    /**
     * Returning false lets the player end as on completion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /** The video is over: by default the screen closes. */
    public void onClose() {
        activity.finish();
    }

    public void onPause() {
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void onResume() {
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }
}
