/* Stand-in for the photo-editor module's single-picture editor settings. */
package com.prisario.photoeditor.manager.params;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.listener.GoShareDelegate;

import java.util.Collections;

/**
 * Settings of the single-picture editor: the picture, and who shares a saved result.
 */
public class EditorParams extends BaseParams<EditorParams> {
    private ImageEntity imageEntity;
    private GoShareDelegate goShareDelegate;

    /** The picture to edit; its path becomes the editor's picture. */
    public EditorParams setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
        setPicturePaths(imageEntity == null ? null : Collections.singletonList(imageEntity.getDataPath()));
        return this;
    }

    public EditorParams setGoShareDelegate(GoShareDelegate delegate) {
        this.goShareDelegate = delegate;
        return this;
    }

    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    public GoShareDelegate getGoShareDelegate() {
        return goShareDelegate;
    }
}
