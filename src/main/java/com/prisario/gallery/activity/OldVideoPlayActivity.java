/*
 * Plays one video file whose path comes from a parcelable ImageEntity extra, driving a VideoPlayer
 * over the video view with this activity as the controller callback. initViews reads imageEntity
 * for the title and the URI, so it relies on parseIntent having set it. parseIntent finishes the
 * activity when the intent or the entity is missing, and applies a requested screen orientation.
 * The controller's show and hide calls toggle the controls bar, and pause and resume are forwarded
 * to the player.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.MyController;
import com.prisario.gallery.module.video.VideoPlayer;

import app.resources.ResourceIds;
import res.LayoutIds;
import util.FileUtils;

public class OldVideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.Callback {
    /**
     * Extra key under which callers put the ImageEntity to play.
     */
    public static String IMAGE_ENTITY_EXTRA = "imageEntity";
    private VideoPlayer videoController;
    private LinearLayout controlsLayout;
    private ImageEntity imageEntity;

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        View videoView = findViewById(ResourceIds.video_view);
        TextView titleView = findViewById(ResourceIds.video_title);
        titleView.setText(FileUtils.getFileName(imageEntity.getFilePath()));
        findViewById(ResourceIds.video_menu).setOnClickListener(this);
        findViewById(ResourceIds.back_button).setOnClickListener(this);
        // Closing the player finishes the activity, and errors fall through to VideoPlayer's own
        // handling.
        videoController = new VideoPlayer(videoView, this, Uri.parse(imageEntity.getFilePath())) {
            @Override
            public void onClose() {
                OldVideoPlayActivity.this.finish();
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return super.onError(mediaPlayer, what, extra);
            }
        };
        videoController.getController().setCallback(this);
        controlsLayout = findViewById(ResourceIds.video_controls);
        // The controls start hidden until the controller calls show.
        controlsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_old_video_play;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With no intent or no entity there is nothing to play, so the activity finishes and
        // returns true before the superclass parsing runs.
        if (intent == null) {
            finish();
            return true;
        }
        imageEntity = intent.getParcelableExtra(IMAGE_ENTITY_EXTRA);
        if (imageEntity == null) {
            finish();
            return true;
        }
        // The orientation extra is applied only when present and different from the current
        // request, so an unchanged value causes no setRequestedOrientation call.
        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            int requestOrientation = intent.getIntExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (requestOrientation != getRequestedOrientation()) {
                setRequestedOrientation(requestOrientation);
            }
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the back button acts here; the menu button shares this listener but has no branch.
        if (v.getId() == ResourceIds.back_button) {
            finish();
        }
    }

    @Override
    public void onPause() {
        // The player is paused before the superclass onPause and resumed before the superclass
        // onResume.
        videoController.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        videoController.onResume();
        super.onResume();
    }

    @Override
    public void show() {
        controlsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        controlsLayout.setVisibility(View.INVISIBLE);
    }
}
