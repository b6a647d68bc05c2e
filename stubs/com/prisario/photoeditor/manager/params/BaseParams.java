/* Stand-in for the photo-editor module's launch settings. */
package com.prisario.photoeditor.manager.params;

import com.prisario.photoeditor.manager.listener.PhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by every editor screen: the pictures handed to it, where results are saved and
 * who is told of a save.
 */
public abstract class BaseParams<T extends BaseParams<T>> {
    private final ArrayList<String> picturePaths = new ArrayList<>();
    private String outputDir;
    private PhotoSaveListener photoSaveListener;

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return self();
    }

    public T setPhotoSaveListener(PhotoSaveListener listener) {
        this.photoSaveListener = listener;
        return self();
    }

    public T setPicturePaths(List<String> paths) {
        picturePaths.clear();
        if (paths != null) {
            picturePaths.addAll(paths);
        }
        return self();
    }

    public String getOutputDir() {
        return outputDir;
    }

    public PhotoSaveListener getPhotoSaveListener() {
        return photoSaveListener;
    }

    public ArrayList<String> getPicturePaths() {
        return picturePaths;
    }
}
