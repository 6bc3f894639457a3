package app.media2;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Prepares photos for the face search and makes the image for an on-face slot.
 */
public class ImageProcessor {
    /** The longest side that a photo keeps for the face search and the cropping after it. */
    private static final int MAX_SIDE = 1024;

    /** A mutable ARGB_8888 copy, scaled down so that its longest side is at most MAX_SIDE. */
    public static Bitmap preprocess(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longest;
            // A 4000x3000 photo gets scale 0.256 and becomes 1024x768. max(1, …) keeps a very thin
            // side from rounding to 0.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // Copies even when not scaled, so the result is mutable and the input is left untouched.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The image cut to the oval that fills it, to lie on a face: opaque inside 0.8 of the oval's
     * size, fading out to its edge, transparent outside.
     */
    public static Bitmap process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float rx = width / 2f, ry = height / 2f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel centres are mapped to -1..1 on each axis, turning the filling ellipse into
                // the unit circle.
                float dx = (x + 0.5f - rx) / rx, dy = (y + 0.5f - ry) / ry;
                double d = Math.sqrt(dx * dx + dy * dy);
                // Between 0.8 and 1 the share falls linearly; d = 0.9 keeps half the alpha.
                double share = d <= 0.8 ? 1 : d >= 1 ? 0 : (1 - d) / 0.2;
                int p = pixels[y * width + x];
                // Only alpha is scaled; colour channels are kept as they are.
                pixels[y * width + x] = Color.argb((int) (Color.alpha(p) * share), Color.red(p), Color.green(p), Color.blue(p));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
