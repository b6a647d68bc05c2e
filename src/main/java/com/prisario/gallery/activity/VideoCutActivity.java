/*
 * Trims a video by copying samples, with no re-encoding. Two seek bars, both in milliseconds over
 * the video's length, mark the start and end. Moving either bar pauses the preview and seeks it to
 * that mark, and on release playback restarts from the start mark. Saving checks the marked
 * length, then runs trim on a pool thread, which copies the audio and video samples into a new MP4
 * through MediaExtractor and MediaMuxer. On failure the partial file is deleted and the button is
 * re-enabled; on success the file is scanned into the media store before RESULT_OK is set and the
 * screen closes.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.ToastUtils;

/**
 * Trims a video: the start and end of the part to keep are chosen while the video plays, and the
 * part is saved as a new video beside the original (its samples are copied, nothing is encoded
 * again). The caller's request code gets RESULT_OK once the new file is in the media store.
 */
public class VideoCutActivity extends BaseImageActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Intent key under which open puts the parcelable ImageEntity and parseIntent reads it back.
     */
    private static final String EXTRA_IMAGE = "image_entity";
    /**
     * The shortest part that can be kept, in ms.
     */
    private static final int MIN_LENGTH = 1000;

    private ImageEntity image;
    private VideoView videoView;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private Button saveButton;

    /**
     * The caller gets the outcome in onActivityResult under requestCode; RESULT_OK is set only
     * after a successful save.
     */
    public static void open(Activity activity, ImageEntity image, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra(EXTRA_IMAGE, image);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        image = getIntent().getParcelableExtra(EXTRA_IMAGE);
        // Without an entity or a path there is nothing to play or cut, so the screen finishes;
        // true is returned only on that path.
        if (image == null || image.getPath() == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        videoView = rootView.findViewById(R.id.video_cut_view);
        startBar = rootView.findViewById(R.id.video_cut_start);
        endBar = rootView.findViewById(R.id.video_cut_end);
        startText = rootView.findViewById(R.id.video_cut_start_text);
        endText = rootView.findViewById(R.id.video_cut_end_text);
        saveButton = rootView.findViewById(R.id.video_cut_save);
        saveButton.setOnClickListener(this);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        // The media store duration gives the bars a first range before the file is prepared; it is
        // cast from long to int milliseconds.
        setDuration((int) image.getDuration());
        videoView.setOnPreparedListener(player -> {
            // The file knows its length better than the media store.
            if (player.getDuration() > 0 && player.getDuration() != endBar.getMax()) {
                setDuration(player.getDuration());
            }
            videoView.start();
        });
        // Setting the URI starts preparation. The prepared listener above then corrects the range
        // and starts playback.
        videoView.setVideoURI(Uri.fromFile(new File(image.getPath())));
    }

    private void setDuration(int duration) {
        // A negative duration is clamped to 0. Both bars share one range, and the marks reset to
        // the whole video: start at 0, end at the full length.
        startBar.setMax(Math.max(duration, 0));
        endBar.setMax(Math.max(duration, 0));
        startBar.setProgress(0);
        endBar.setProgress(Math.max(duration, 0));
        updateTexts();
    }

    private void updateTexts() {
        // Progress is in milliseconds, so dividing by 1000 gives whole seconds for
        // formatElapsedTime: 75400 ms shows as 01:15.
        startText.setText(getString(R.string.video_cut_start,
                DateUtils.formatElapsedTime(startBar.getProgress() / 1000)));
        endText.setText(getString(R.string.video_cut_end,
                DateUtils.formatElapsedTime(endBar.getProgress() / 1000)));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by setProgress in code arrive with fromUser false and are ignored, so the
        // clamping below does not run again on its own corrections.
        if (!fromUser) {
            return;
        }
        // The start stays before the end; the video shows the moved mark.
        if (seekBar == startBar && progress > endBar.getProgress()) {
            // Dragging the start past the end pins it to the end: start 9000 with end 8000 becomes
            // 8000. The end is pinned to the start the same way. Equal marks are allowed here and
            // rejected on save.
            startBar.setProgress(endBar.getProgress());
        } else if (seekBar == endBar && progress < startBar.getProgress()) {
            endBar.setProgress(startBar.getProgress());
        }
        // seekBar.getProgress is read after the clamp, so the preview shows the corrected
        // position.
        videoView.seekTo(seekBar.getProgress());
        updateTexts();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Whichever bar was released, playback replays from the start mark.
        videoView.seekTo(startBar.getProgress());
        videoView.start();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Bar positions are milliseconds while trim works in microseconds, so 2500 ms becomes
        // 2500000 µs.
        final long startUs = startBar.getProgress() * 1000L;
        final long endUs = endBar.getProgress() * 1000L;
        // The check uses the millisecond values: start 2000 and end 2800 give 800, under
        // MIN_LENGTH, so nothing is written.
        if (endBar.getProgress() - startBar.getProgress() < MIN_LENGTH) {
            ToastUtils.show(this, R.string.video_cut_too_short);
            return;
        }
        videoView.pause();
        // A disabled button takes no clicks, so a second tap cannot start another trim while this
        // one runs.
        saveButton.setEnabled(false);
        saveButton.setText(R.string.video_cut_saving);
        final File output = outputFile();
        // trim blocks on file reads and writes, so it runs off the UI thread; every view change
        // after it goes through runOnUiThread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean saved = trim(image.getPath(), output.getAbsolutePath(), startUs, endUs);
            if (!saved) {
                // A failed copy can leave a partly written or empty file, so it is deleted before
                // the failure toast.
                output.delete();
                runOnUiThread(() -> {
                    ToastUtils.show(this, R.string.video_cut_failed);
                    saveButton.setEnabled(true);
                    saveButton.setText(R.string.video_cut_save);
                });
                return;
            }
            // The scan callback runs off the UI thread, hence runOnUiThread. setResult and finish
            // wait for the scan, so the caller can find the new video in the media store.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{output.getAbsolutePath()}, null, (path, uri) -> runOnUiThread(() -> {
                        ToastUtils.show(this, getString(R.string.video_cut_saved, output.getParent()));
                        setResult(RESULT_OK);
                        finish();
                    }));
        });
    }

    /**
     * Beside the original when that folder can be written, else in Movies.
     */
    private File outputFile() {
        File source = new File(image.getPath());
        File dir = source.getParentFile();
        // A null parent or an unwritable folder sends the file to the public Movies directory,
        // which mkdirs creates when it is missing.
        if (dir == null || !dir.canWrite()) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like .hidden whole; otherwise the extension is dropped, so clip.mov
        // gives the base clip. The result is base_cut_ plus a yyyyMMdd_HHmmss stamp and .mp4.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, base + "_cut_" + stamp + ".mp4");
    }

    /**
     * Copies the video and audio samples from startUs (the key frame before it) to endUs into a
     * new MP4 file.
     */
    static boolean trim(String source, String target, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(source);
            muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // trackMap turns an extractor track index into the muxer's track index, or -1 for a
            // track that is neither video nor audio.
            int[] trackMap = new int[trackCount];
            // The sample buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that
            // any kept track declares.
            int bufferSize = 1024 * 1024;
            boolean hasTrack = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                trackMap[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    hasTrack = true;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // A file with no audio or video track yields false. The muxer was never started, so
            // finally only releases it.
            if (!hasTrack) {
                return false;
            }
            // MediaMuxer accepts the orientation hint only before start; it carries the source's
            // rotation into the new file.
            muxer.setOrientationHint(rotationOf(source));
            muxer.start();
            started = true;
            // The copy must begin on a key frame, so it can start somewhat before startUs: it
            // starts at the sync sample at or before that time.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // Reading stops at the end of the stream (negative size) or at the first sample,
                // of any selected track, whose time is past endUs.
                if (info.size < 0 || time > endUs) {
                    break;
                }
                // Times are rebased to the first copied sample. If the seek lands at 4800000 µs,
                // that sample is written at 0 and one at 5000000 µs at 200000. Math.max keeps a
                // sample that is earlier than the first one from getting a negative time.
                if (firstUs < 0) {
                    firstUs = time;
                }
                int track = extractor.getSampleTrackIndex();
                info.presentationTimeUs = Math.max(time - firstUs, 0);
                // Only the sync flag carries over, mapped to the muxer's key-frame flag.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // Samples whose track has no muxer track are skipped.
                if (track >= 0 && trackMap[track] >= 0) {
                    muxer.writeSampleData(trackMap[track], buffer, info);
                }
                extractor.advance();
            }
            // True only if the loop read at least one sample; a cut that read none counts as
            // failed.
            return firstUs >= 0;
        } catch (Exception e) {
            util.Logger.d("VideoCutActivity", e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // MediaMuxer.stop is only valid after start, so it runs only when start
                    // succeeded. Errors from stop or release are caught here.
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads the rotation in degrees from the file's metadata. A missing value, a non-numeric one
     * or any read error gives 0, and the retriever is released in every case.
     */
    private static int rotationOf(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
