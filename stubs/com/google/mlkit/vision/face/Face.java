/* Stand-in for ML Kit's detected face (never produced: detection finds no faces here). */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * One detected face and where it is.
 */
public class Face {
    private final Rect boundingBox;

    public Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
