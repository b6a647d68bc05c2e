package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.prisario.gallery.entity.ImageEntity;

import app.resources.ResourceIds;
import player.PlayerController;

/**
 * The video screen the preview opens: it plays the video that PlayerController marks as playing,
 * in the older single-video player (OldVideoPlayActivity), and is that controller's player while
 * it is open. A dialog over it (the subtitle dialogs) pauses the video; the dialog resumes it on
 * closing when isPausedByDialog says so.
 */
public class VideoPlayActivity extends OldVideoPlayActivity implements PlayerController.Player {
    private VideoView videoView;
    private boolean pausedByDialog;

    /**
     * Opens the player on PlayerController's playing video; play asks for playback to start at
     * once, which this player always does.
     */
    public static void start(Context context, boolean play) {
        ImageEntity entity = PlayerController.getInstance().getPlayingEntity();
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(IMAGE_ENTITY_EXTRA, entity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, boolean play) {
        start(context, play);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        super.initViews(root, savedInstanceState);
        videoView = findViewById(ResourceIds.video_view);
        PlayerController.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        PlayerController.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A dialog took the focus while the video played: it waits for the dialog.
        if (!hasFocus && !isFinishing() && getState() == STATE_PLAYING) {
            pause();
            pausedByDialog = true;
        }
    }

    @Override
    public int getState() {
        if (videoView == null) {
            return STATE_IDLE;
        }
        return videoView.isPlaying() ? STATE_PLAYING : STATE_PAUSED;
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void resume() {
        pausedByDialog = false;
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onEntityChanged(ImageEntity entity) {
        // This player shows no subtitles, so a changed entity needs nothing redrawn.
    }

    /**
     * Whether the video was paused for the dialog that is closing.
     */
    public boolean isPausedByDialog() {
        return pausedByDialog;
    }

    public boolean shouldResumePlay() {
        return pausedByDialog;
    }

    public boolean shouldResumePlayback() {
        return pausedByDialog;
    }
}
