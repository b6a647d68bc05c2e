/*
 * Plays a story's background track on repeat with ExoPlayer. playStory works out the track on a
 * TaskExecutor worker, copying the two bundled tracks from assets into the cache directory, and
 * then builds and prepares the player through the main-thread handler. Pause, resume and release
 * are also posted to that handler. playToken goes up on each playStory and release, so work that
 * finishes after a newer request or a release is dropped. Readiness and play-state changes reach
 * the PlayerCallback through the Player.Listener callbacks.
 */
package app.music2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.module.story.entity.Story;
import com.lb.library.AppContextHolder;

import util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import executor.TaskExecutor;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

public class StoryMusicPlayer implements Player.Listener {

    private final TaskExecutor executor = new TaskExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExoPlayer player;
    private PlayerCallback listener;
    private boolean prepared;
    private final AtomicInteger playToken = new AtomicInteger();

    public StoryMusicPlayer() {
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public void playStory(Story story) {
        // The current track is stopped at once, while the new one is still being worked out on the
        // worker.
        handler.post(this::releasePlayer);
        // The token captured here is checked on the main thread after the background work, so only
        // the newest request builds a player.
        final int token = playToken.incrementAndGet();
        executor.execute(new TaskExecutor.PriorityTask(3, () -> {
            try {
                String uriString = story.getMusicPath();
                // With no music of its own (null, while "" is "no music") the story plays the
                // default track its preview chose.
                if (uriString == null) {
                    uriString = story.getDefaultMusicPath();
                }
                // Bundled tracks are played from their .ogg variants.
                if (uriString.equals("music/Sunny Afternoon.mp3")) {
                    uriString = uriString.replace("music/Sunny Afternoon.mp3", "music/Sunny Afternoon.ogg");
                }
                if (uriString.equals("music/Missed.mp3")) {
                    uriString = uriString.replace("music/Missed.mp3", "music/Missed.ogg");
                }

                MediaItem mediaItem;
                // These two paths point to assets rather than Uris, so they are copied to a real
                // file first.
                if (uriString.equals("music/Sunny Afternoon.ogg") || uriString.equals("music/Missed.ogg")) {
                    String path = copyAssetToCache(uriString);
                    mediaItem = MediaItem.fromUri(Uri.fromFile(new File(path)));
                } else {
                    Uri uri = Uri.parse(uriString);
                    mediaItem = MediaItem.fromUri(uri);
                }

                handler.post(() -> {
                    // A newer playStory or a release has run meanwhile, so this result is dropped.
                    if (token != playToken.get()) {
                        return;
                    }
                    releasePlayer();
                    try {
                        Context context = AppContextHolder.getInstance().getContext().getApplicationContext();
                        player = new ExoPlayer.Builder(context).build();
                        player.setRepeatMode(Player.REPEAT_MODE_ONE);
                        player.addListener(StoryMusicPlayer.this);
                        player.setMediaItem(mediaItem);
                        // Nothing here starts playback; sound begins only when resumePlayback runs
                        // after onReady.
                        player.prepare();
                    } catch (Exception e1) {
                        Logger.d("StoryMusicPlayer", e1);
                        resetState();
                    }
                });
            } catch (Exception e1) {
                Logger.d("StoryMusicPlayer", e1);
                handler.post(this::resetState);
            }
        }));
    }

    private String copyAssetToCache(String assetPath) throws IOException {
        Context context = AppContextHolder.getInstance().getContext().getApplicationContext();
        // The file is named by the last path segment, so "music/Missed.ogg" becomes Missed.ogg in
        // the cache directory and is reused once it exists.
        String fileName = assetPath.substring(assetPath.lastIndexOf("/") + 1);
        File outFile = new File(context.getCacheDir(), fileName);

        if (!outFile.exists()) {
            try (InputStream is = context.getAssets().open(assetPath);
                 OutputStream os = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
                os.flush();
            } catch (IOException e) {
                // A partly written file is deleted so the exists check does not reuse it on the
                // next call.
                outFile.delete();
                throw e;
            }
        }
        return outFile.getAbsolutePath();
    }

    /**
     * Clears readiness, frees the player and tells the listener playback stopped.
     */
    private void resetState() {
        prepared = false;
        releasePlayer();
        notifyPlaying(false);
    }

    public boolean isReady() {
        // prepared becomes true only when onPlaybackStateChanged reports state 3, and every release clears it.
        return prepared && player != null;
    }

    /**
     * Returns false before the player is ready, after it is released, or if the player throws.
     */
    public boolean isPlayingNow() {
        try {
            if (isReady()) {
                return player.isPlaying();
            }
        } catch (Exception e1) {
            Logger.d("StoryMusicPlayer", e1);
        }
        return false;
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onReady();
        }
    }

    private void notifyPlaying(boolean isPlaying) {
        if (listener != null) {
            listener.onPlayingChanged(isPlaying);
        }
    }

    public void pausePlayback() {
        handler.post(() -> {
            try {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                // The listener hears false even when nothing was playing.
                notifyPlaying(false);
            } catch (Exception e2) {
                Logger.d("StoryMusicPlayer", e2);
                resetState();
            }
        });
    }

    public void resumePlayback() {
        handler.post(() -> {
            try {
                // A resume posted before state 3 arrives does nothing and is not queued, so
                // callers should wait for onReady.
                if (isReady()) {
                    player.play();
                    notifyPlaying(true);
                }
            } catch (Exception e2) {
                Logger.d("StoryMusicPlayer", e2);
                resetState();
            }
        });
    }

    public synchronized void release() {
        // Invalidates any playStory still running so it will not build a player after this
        // release.
        playToken.incrementAndGet();
        handler.post(this::releasePlayer);
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            try {
                // The listener is removed first so the released player sends no more callbacks
                // into this object.
                player.removeListener(this);
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // 3: ready, 4: ended
        if (playbackState == 3) {
            prepared = true;
            notifyStarted();
        } else if (playbackState == 4) {
            // The end of playback only reports that playback stopped; the player is kept.
            notifyPlaying(false);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Logger.d("StoryMusicPlayer", error);
        // Any playback error frees the player, so another playStory is needed to play again.
        resetState();
    }

    public interface PlayerCallback {
        void onReady();

        void onPlayingChanged(boolean playing);
    }
}
