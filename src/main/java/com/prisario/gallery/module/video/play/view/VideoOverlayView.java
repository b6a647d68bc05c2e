package com.prisario.gallery.module.video.play.view;

import app.R;

/**
 * The display options of the video overlay: how the video fills the player. The stored option
 * (settings.VideoSettings.getOverlayOption) indexes OPTION_NAMES.
 */
public final class VideoOverlayView {
    /** The whole video shows inside the player, letterboxed where the ratios differ. */
    public static final int OPTION_FIT = 0;
    /** The video is scaled to cover the player; the edges that overflow are cut off. */
    public static final int OPTION_FILL = 1;
    /** The video shows at its own size, centred. */
    public static final int OPTION_ORIGINAL = 2;

    /**
     * Names of the options, indexed by option.
     */
    public static final int[] OPTION_NAMES = {
            R.string.video_overlay_fit, R.string.video_overlay_fill, R.string.video_overlay_original
    };

    private VideoOverlayView() {
    }
}
