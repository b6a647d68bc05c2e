/*
 * Keeps one shared holder of the app's music audio focus, with the AudioManager looked up through
 * ActivityTracker on each call. requestFocus and abandonFocus are synchronized and set hasFocus
 * from the request result; the focus listener updates it later when the system takes the focus
 * away or gives it back, and hasFocus reports the latest value.
 */
package media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.lb.library.ActivityTracker;

/**
 * Audio focus of the app's background music (the memories' soundtrack): asking for it makes
 * other players pause.
 */
public final class MusicSession {
    private static final MusicSession INSTANCE = new MusicSession();

    /**
     * Built once on API 26 and above and reused, so abandonFocus gives up the same request that
     * was made.
     */
    private AudioFocusRequest focusRequest;
    private boolean hasFocus;
    /**
     * Only a lasting loss or a gain changes the flag; transient losses and ducking leave it as it
     * was.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = change -> {
        if (change == AudioManager.AUDIOFOCUS_LOSS) {
            hasFocus = false;
        } else if (change == AudioManager.AUDIOFOCUS_GAIN) {
            hasFocus = true;
        }
    };

    private MusicSession() {
    }

    public static MusicSession getInstance() {
        return INSTANCE;
    }

    /**
     * Requests lasting audio focus for music; true when granted.
     */
    @SuppressWarnings("deprecation")
    public synchronized boolean requestFocus() {
        AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            return false;
        }
        int result;
        // API 26 and above take an AudioFocusRequest; older versions take the listener and the
        // music stream directly.
        if (Build.VERSION.SDK_INT >= 26) {
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Any result other than granted counts as no focus.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasFocus;
    }

    /**
     * Gives the focus back when the music stops.
     */
    @SuppressWarnings("deprecation")
    public synchronized void abandonFocus() {
        AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and above nothing was requested before the first requestFocus, so there is
            // nothing to give up.
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(focusListener);
        }
        // Cleared whether or not a request was actually abandoned.
        hasFocus = false;
    }

    public boolean hasFocus() {
        return hasFocus;
    }

    private static AudioManager getAudioManager() {
        Context context = ActivityTracker.getInstance().getContext();
        // Null when ActivityTracker has no context, in which case requestFocus returns false and
        // abandonFocus does nothing.
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
