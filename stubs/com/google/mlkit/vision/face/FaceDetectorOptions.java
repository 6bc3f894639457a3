// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection is not served). The
// stand-in detector finds face boxes only, the same in every performance and landmark mode.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static class Builder {
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
