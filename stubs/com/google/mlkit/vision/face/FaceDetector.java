// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection is not served).
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface FaceDetector {
    /** Finds the faces on a worker thread; the task completes there, largest face first. */
    Task<List<Face>> process(InputImage image);
}
