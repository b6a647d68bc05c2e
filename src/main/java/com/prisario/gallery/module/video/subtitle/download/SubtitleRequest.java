package com.prisario.gallery.module.video.subtitle.download;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A subtitle search for a video: the video, the name searched for, the wanted languages and the
 * user agent the subtitle service asks for. The setters return the request, for chaining.
 */
public class SubtitleRequest {

    private ImageEntity entity;
    private String name;
    private List languages = new ArrayList();
    private String userAgent;

    public SubtitleRequest setMedia(ImageEntity entity) {
        this.entity = entity;
        return this;
    }

    /** The video the subtitles are for. */
    public ImageEntity getEntity() {
        return entity;
    }

    public SubtitleRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    /** The wanted languages (com.lb.country.Language items). */
    public SubtitleRequest setLanguages(List languages) {
        this.languages = languages == null ? new ArrayList() : languages;
        return this;
    }

    public List getLanguages() {
        return languages;
    }

    public SubtitleRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
