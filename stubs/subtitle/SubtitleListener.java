/* Stand-in for the subtitle service client's callback. */
package subtitle;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/**
 * Told on the main thread of a subtitle search's results and of a download's end.
 */
public interface SubtitleListener {

    void onSubtitlesFound(SubtitleRequest request, ArrayList subtitles);

    /** subtitlePath is null when the download failed. */
    void onSubtitleDownloaded(SubtitleRequest request, SubtitleInfo info, String subtitlePath);
}
