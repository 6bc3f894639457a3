/*
 * Runs ML Kit face detection on a bitmap and returns the finished task, blocking the calling
 * thread by polling every 50 ms until the task completes. recognize passes the bitmap at full size
 * with the two options it sets, while recognizeScaled first resizes the bitmap to 400 pixels wide
 * and sets a single performance option. Callers read the faces or the failure from the returned
 * task, because the attached listeners do nothing.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

public class ImageRecognizer {

    public static Task<List<Face>> recognize(Bitmap bitmap) {

        FaceDetectorOptions options = new FaceDetectorOptions.Builder().setPerformanceMode(2).setLandmarkMode(2).build();
        // A rotation of 0 means the bitmap is taken as already upright.
        InputImage image = InputImage.fromBitmap(bitmap, 0);

        Task<List<Face>> task = FaceDetection.getClient(options)
                .process(image)
                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> list) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
        // block until the task has completed
        while (!task.isComplete()) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return task;
    }

    public static Task<List<Face>> recognizeScaled(Bitmap bitmap) {

        FaceDetectorOptions options = new FaceDetectorOptions.Builder().setPerformanceMode(1).build();

        // The height is scaled by the same factor to keep the aspect ratio: a 1600x1200 bitmap
        // gives a scale of 0.25 and a 400x300 copy, while bitmaps narrower than 400 pixels are
        // enlarged.
        float scale = 400.0f / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // Passing true applies filtering while resizing, which smooths the scaled copy.
        Bitmap modified = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        InputImage image = InputImage.fromBitmap(modified, 0);

        Task<List<Face>> task = FaceDetection.getClient(options)
                .process(image)
                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> list) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
        // block until the task has completed
        while (!task.isComplete()) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return task;
    }

}
