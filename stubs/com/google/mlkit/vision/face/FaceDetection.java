// Stand-in for ML Kit's FaceDetection (com.google.mlkit:face-detection is not served). Its
// detector finds faces by a plain rule of its own: skin-toned regions of face shape and size.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FaceDetection {
    /** The image is looked at on a grid of about this many cells on its long side. */
    private static final int GRID = 160;
    /** A face is at least this share of the image's width (ML Kit's default smallest face). */
    private static final float MIN_FACE_SIZE = 0.1f;

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "face-detection");
        thread.setDaemon(true);
        return thread;
    });

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return image -> Tasks.call(EXECUTOR, () -> findFaces(image.getBitmapInternal()));
    }

    /**
     * Marks the skin-toned cells, joins touching ones into regions and keeps the regions that are
     * big enough, about as tall as wide or taller, and fill most of their box (as an oval does).
     */
    static List<Face> findFaces(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / GRID);
        int gw = width / step;
        int gh = height / step;
        boolean[] skin = new boolean[gw * gh];
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                skin[y * gw + x] = isSkin(bitmap.getPixel(x * step, y * step));
            }
        }
        List<Face> faces = new ArrayList<>();
        List<Integer> areas = new ArrayList<>();
        int[] queue = new int[gw * gh];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) continue;
            skin[start] = false;
            int head = 0, tail = 0;
            queue[tail++] = start;
            int minX = gw, minY = gh, maxX = 0, maxY = 0;
            while (head < tail) {
                int cell = queue[head++];
                int x = cell % gw, y = cell / gw;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] next = {x > 0 ? cell - 1 : -1, x < gw - 1 ? cell + 1 : -1, y > 0 ? cell - gw : -1, y < gh - 1 ? cell + gw : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n]) {
                        skin[n] = false;
                        queue[tail++] = n;
                    }
                }
            }
            int bw = maxX - minX + 1, bh = maxY - minY + 1;
            float ratio = bh / (float) bw;
            // Unlike ML Kit's model, any skin-toned blob counts as a face here: at least 3 cells
            // and a tenth of the grid wide, 0.8 to 2.2 times as tall as wide, filling half its
            // box.
            if (bw >= Math.max(3, gw * MIN_FACE_SIZE) && ratio >= 0.8f && ratio <= 2.2f && tail >= bw * bh * 0.5f) {
                Rect box = new Rect(minX * step, minY * step, Math.min(width, (maxX + 1) * step), Math.min(height, (maxY + 1) * step));
                int i = 0;
                while (i < areas.size() && areas.get(i) >= tail) i++;
                areas.add(i, tail);
                faces.add(i, new Face(box));
            }
        }
        return faces;
    }

    /** A common RGB rule for skin tones under daylight. */
    private static boolean isSkin(int argb) {
        int a = argb >>> 24, r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return a > 127 && r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }
}
