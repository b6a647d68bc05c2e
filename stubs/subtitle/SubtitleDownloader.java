/* Stand-in for the subtitle service client: the subtitle server is never contacted, so a search finds nothing and a download fails. */
package subtitle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/**
 * Searches the subtitle server for a video's subtitles and downloads one. The server address
 * points at this machine and is never contacted: a search reports no subtitle and a download
 * reports failure, each on the main thread.
 */
public class SubtitleDownloader {
    /** Address of the subtitle server (this machine). */
    public static String serverUrl = "http://127.0.0.1:8093/subtitles/";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SubtitleDownloader() {
    }

    /** Searches subtitles for the request; the listener hears of an empty result. */
    public static void download(Activity activity, final SubtitleRequest request, final SubtitleListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onSubtitlesFound(request, new ArrayList());
            }
        });
    }

    /** Downloads one subtitle into dir; the listener hears of a failure (a null path). */
    public static void download(Activity activity, final SubtitleRequest request, final SubtitleInfo info,
                                String dir, final SubtitleListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onSubtitleDownloaded(request, info, null);
            }
        });
    }
}
