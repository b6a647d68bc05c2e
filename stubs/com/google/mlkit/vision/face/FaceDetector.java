/* Stand-in for ML Kit face detection: a plain detector that finds no faces. */
package com.google.mlkit.vision.face;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds faces in a picture. This stand-in has no model, so every picture has no face.
 */
public class FaceDetector implements OptionalModuleApi, Closeable {
    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public FaceDetectorOptions getOptions() {
        return options;
    }

    /**
     * A finished task holding an empty face list; a closed detector fails the task.
     */
    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("detector closed"));
        }
        return Tasks.forResult(new ArrayList<Face>());
    }

    @Override
    public Feature[] getOptionalFeatures() {
        return new Feature[0];
    }

    @Override
    public void close() {
        closed = true;
    }
}
