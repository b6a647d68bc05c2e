package com.prisario.gallery.module.video.subtitle.download;


public class SubtitleInfo {
}
