package app.media2;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import c.e.a.c.i.g_2;
import c.e.a.c.i.h_2;
import c.e.a.c.i.l;
import c.e.d.b.b.a_2;
import c.e.d.b.b.c_2;
import c.e.d.b.b.e_2;

import java.util.List;

/**
 * Runs the recognizer synchronously by polling the task, so it must not be called on the main
 * thread.
 */
public class ImageRecognizer {

    public static l<List<a_2>> recognize(Bitmap bitmap) {

        e_2 options = new e_2.a_2().c(2).b(2).a();
        c.e.d.b.a.a_2 image = c.e.d.b.a.a_2.a(bitmap, 0);

        l<List<a_2>> task = c_2.a(options)
                .p(image)
                .g(new h_2<List<a_2>>() {
                    @Override
                    public void b(List<a_2> list) {
                    }
                })
                .e(new g_2() {
                    @Override
                    public void d(Exception e) {
                    }
                });
        // block until the task has completed
        while (!task.n()) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The task is complete here but may have failed; callers must check its result or
        // exception.
        return task;
    }

    public static l<List<a_2>> recognizeScaled(Bitmap bitmap) {

        e_2 options = new e_2.a_2().c(1).a();

        // Scales so the width becomes 400 px with aspect ratio kept, e.g. 1600x1200 becomes
        // 400x300; smaller images are enlarged.
        float scale = 400.0f / (float)bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        Bitmap modified = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        c.e.d.b.a.a_2 image = c.e.d.b.a.a_2.a(modified, 0);

        l<List<a_2>> task = c_2.a(options)
                .p(image)
                .g(new h_2<List<a_2>>() {
                    @Override
                    public void b(List<a_2> list) {
                    }
                })
                .e(new g_2() {
                    @Override
                    public void d(Exception e) {
                    }
                });
        // block until the task has completed
        while (!task.n()) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return task;
    }

}
