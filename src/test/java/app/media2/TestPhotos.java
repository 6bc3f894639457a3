package app.media2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Photos for the tests and the start: 480x640, a blue background with a little grain (so that a
 * PNG is well over the 50 KB that the gallery asks for) and, when asked, a skin-toned face.
 */
public class TestPhotos {
    /** The face's box in every photo with a face. */
    public static final RectF FACE = new RectF(150, 120, 330, 360);

    public static Bitmap bitmap(boolean face) {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 90, 160));
        if (face) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(224, 172, 140));
            canvas.drawOval(FACE, paint);
        }
        // 480 × 640 = 307,200 pixels, read as one array with a stride of 480.
        int[] pixels = new int[480 * 640];
        bitmap.getPixels(pixels, 0, 480, 0, 0, 480, 640);
        // A fixed seed of 7 makes every call give the same pixels, so results repeat from run to
        // run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // nextInt(13) - 6 gives grain from -6 to 6.
            int grain = random.nextInt(13) - 6;
            int p = pixels[i];
            // The channels run from 40 - 6 = 34 to 224 + 6 = 230, so Color.rgb never gets a value
            // outside 0 to 255.
            pixels[i] = Color.rgb(Color.red(p) + grain, Color.green(p) + grain, Color.blue(p) + grain);
        }
        bitmap.setPixels(pixels, 0, 480, 0, 0, 480, 640);
        return bitmap;
    }

    /** Writes the photo as a PNG into the folder (made if needed) and returns its file. */
    public static File write(File dir, String name, boolean face) throws IOException {
        // A folder that already exists is fine. Its result is not checked.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(face).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
