/* Stand-in for ML Kit face detection: its detectors find no faces. */
package com.google.mlkit.vision.face;

/**
 * Makes face detectors.
 */
public class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }

    public static FaceDetector getClient() {
        return new FaceDetector(new FaceDetectorOptions.Builder().build());
    }
}
