/* Stand-in for ML Kit's face detector options. */
package com.google.mlkit.vision.face;

/**
 * How a face detector works: speed or accuracy, landmarks and classification.
 */
public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    private final int performanceMode;
    private final int landmarkMode;
    private final int classificationMode;

    private FaceDetectorOptions(Builder builder) {
        this.performanceMode = builder.performanceMode;
        this.landmarkMode = builder.landmarkMode;
        this.classificationMode = builder.classificationMode;
    }

    public int getPerformanceMode() {
        return performanceMode;
    }

    public int getLandmarkMode() {
        return landmarkMode;
    }

    public int getClassificationMode() {
        return classificationMode;
    }

    /**
     * Unlike ML Kit's builder, this one offers no contour mode, minimum face size or tracking
     * setting; only speed, landmarks and classification can be chosen.
     */
    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private int landmarkMode = LANDMARK_MODE_NONE;
        private int classificationMode = CLASSIFICATION_MODE_NONE;

        public Builder setPerformanceMode(int mode) {
            this.performanceMode = mode;
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            this.landmarkMode = mode;
            return this;
        }

        public Builder setClassificationMode(int mode) {
            this.classificationMode = mode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
