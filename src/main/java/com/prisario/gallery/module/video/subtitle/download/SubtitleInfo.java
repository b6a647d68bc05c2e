package com.prisario.gallery.module.video.subtitle.download;

/**
 * One subtitle file offered by the subtitle service: its file name, language, size in bytes and
 * where to download it.
 */
public class SubtitleInfo {

    private final String name;
    private final String language;
    private final long size;
    private final String downloadUrl;

    public SubtitleInfo(String name, String language, long size, String downloadUrl) {
        this.name = name;
        this.language = language;
        this.size = size;
        this.downloadUrl = downloadUrl;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public long getSize() {
        return size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
