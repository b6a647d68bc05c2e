package com.prisario.gallery.module.video;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.prisario.gallery.R;

import app.gallery.TextFormatter;

/**
 * The controls of the video screen: a tap on the video shows them, and they hide again after a
 * few seconds (or at the next tap). Their bar holds play/pause and a seek bar between the position
 * and the length, which drive the video view.
 */
public class MyController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The screen that owns the controls.
     */
    public interface Callback {
        void show();

        void hide();
    }

    private static final long HIDE_DELAY = 3000;
    /** How often the shown position follows the video. */
    private static final long PROGRESS_DELAY = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::hide;
    private final Runnable progressRunnable = this::updateProgress;
    private final VideoView videoView;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView positionText;
    private final TextView durationText;
    private Callback callback;
    private boolean showing;
    private boolean seeking;

    /** controls is the bar (video_controls) holding the play/pause button and the seek bar. */
    public MyController(VideoView videoView, View controls) {
        this.videoView = videoView;
        playButton = controls.findViewById(R.id.video_play);
        seekBar = controls.findViewById(R.id.video_seek_bar);
        positionText = controls.findViewById(R.id.video_position);
        durationText = controls.findViewById(R.id.video_duration);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows the controls and hides them after a few seconds. */
    public void show() {
        showing = true;
        if (callback != null) {
            callback.show();
        }
        updateProgress();
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    public void hide() {
        showing = false;
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (callback != null) {
            callback.hide();
        }
    }

    public void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    /** The button, the seek bar and the times follow the video while the controls show. */
    private void updateProgress() {
        handler.removeCallbacks(progressRunnable);
        boolean playing = videoView.isPlaying();
        playButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        playButton.setContentDescription(playButton.getContext().getString(playing ? R.string.video_pause : R.string.video_play));
        int duration = Math.max(videoView.getDuration(), 0);
        int position = videoView.getCurrentPosition();
        seekBar.setMax(duration);
        if (!seeking) {
            seekBar.setProgress(position);
        }
        positionText.setText(TextFormatter.formatDuration(position));
        durationText.setText(TextFormatter.formatDuration(duration));
        if (showing) {
            handler.postDelayed(progressRunnable, PROGRESS_DELAY);
        }
    }

    /** Play/pause. */
    @Override
    public void onClick(View v) {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        show();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            videoView.seekTo(progress);
            positionText.setText(TextFormatter.formatDuration(progress));
        }
    }

    /** The controls stay while the seek bar is held. */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        seeking = true;
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        seeking = false;
        show();
    }
}
