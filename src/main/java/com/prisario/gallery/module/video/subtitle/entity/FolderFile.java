package com.prisario.gallery.module.video.subtitle.entity;


public class FolderFile {
}
