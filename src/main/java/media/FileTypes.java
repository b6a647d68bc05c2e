package media;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * File-name suffixes (lower case, with the dot) of the files the video player works with.
 */
public final class FileTypes {
    private static final List<String> SUBTITLES = Collections.unmodifiableList(Arrays.asList(
            ".srt", ".ass", ".ssa", ".vtt", ".sub", ".smi", ".txt"));
    private static final List<String> VIDEOS = Collections.unmodifiableList(Arrays.asList(
            ".mp4", ".mkv", ".3gp", ".webm", ".avi", ".mov", ".flv", ".ts", ".m4v", ".wmv"));

    private FileTypes() {
    }

    /**
     * The video suffixes when video is set, otherwise the subtitle suffixes.
     */
    public static List<String> getSuffixes(boolean video) {
        return video ? VIDEOS : SUBTITLES;
    }
}
