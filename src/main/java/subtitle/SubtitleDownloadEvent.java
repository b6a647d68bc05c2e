package subtitle;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

/**
 * Posted when a subtitle was downloaded for a video: the request, the subtitle chosen and the
 * file it was saved to.
 */
public class SubtitleDownloadEvent {
    private final SubtitleRequest request;
    private final SubtitleInfo info;
    private final String subtitlePath;

    public SubtitleDownloadEvent(SubtitleRequest request, SubtitleInfo info, String subtitlePath) {
        this.request = request;
        this.info = info;
        this.subtitlePath = subtitlePath;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    public SubtitleInfo getInfo() {
        return info;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }
}
