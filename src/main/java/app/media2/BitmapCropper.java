package app.media2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.google.mlkit.vision.face.Face;

import java.io.IOException;
import java.util.List;

/**
 * Turns a picked photo into a slot's image: upright by its EXIF orientation, scaled to the slot,
 * cut around the faces found in it.
 */
public class BitmapCropper {

    /**
     * The photo's EXIF orientation (ExifInterface.ORIENTATION_*), ORIENTATION_UNDEFINED when it
     * has none or can't be read.
     */
    public static int getExifRotation(String path) {
        // An unreadable file falls back to ORIENTATION_UNDEFINED, which rotateAndMirror returns
        // unchanged.
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Rotates and mirrors the bitmap as its EXIF orientation says, so that it shows upright;
     * filter smooths the result.
     */
    public static Bitmap rotateAndMirror(Bitmap bitmap, int orientation, boolean filter) {
        Matrix matrix = new Matrix();
        // TRANSPOSE and TRANSVERSE rotate and then mirror. postScale applies after the rotation,
        // so the order of the two calls matters.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // NORMAL, UNDEFINED and unknown values return the same bitmap, not a copy.
                return bitmap;
        }
        // The result takes the bounds of the transformed bitmap, so the 90 and 270 degree cases
        // swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    /** Scales the bitmap to exactly width x height. */
    public static Bitmap scaleToSize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales the bitmap to cover width x height, keeping its shape, and keeps the middle. */
    public static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        // For a 400x300 bitmap into 200x200, scale = max(0.5, 0.667). That gives 267x200, and (267
        // - 200) / 2 = 33 px is cut from the left.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Rounding could fall a pixel short of the slot; max keeps the crop inside the scaled
        // bitmap.
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }

    /** The face found first (the largest), with a fifth of its size added on each side. */
    public static Bitmap cropFace(Bitmap bitmap, List<Face> faces) {
        // Needs at least one face; which face comes first depends on the list's order.
        Rect box = faces.get(0).getBoundingBox();
        return crop(bitmap, box, 0.2f, 0.2f, 0.2f);
    }

    /**
     * The part of the bitmap around all its faces with room for the hair: half a face's width on
     * each side, 0.6 of its height above and half of it below.
     */
    public static Bitmap cropAroundFaces(Bitmap bitmap, List<Face> faces) {
        // Copied, so union never writes into the Rect that the first face returned.
        Rect box = new Rect(faces.get(0).getBoundingBox());
        for (Face face : faces) {
            box.union(face.getBoundingBox());
        }
        return crop(bitmap, box, 0.5f, 0.6f, 0.5f);
    }

    /**
     * A mask of the bitmap's size: opaque white over an oval on each face (a tenth larger than its
     * box), 0 elsewhere.
     */
    public static Bitmap createMask(Bitmap bitmap, List<Face> faces) {
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        for (Face face : faces) {
            RectF oval = new RectF(face.getBoundingBox());
            // A negative inset grows the oval by 5% on each side, a tenth in all.
            oval.inset(-oval.width() * 0.05f, -oval.height() * 0.05f);
            canvas.drawOval(oval, paint);
        }
        return mask;
    }

    /** Widens the box by the given shares of its size (sides, top, bottom), within the bitmap. */
    private static Bitmap crop(Bitmap bitmap, Rect box, float side, float top, float bottom) {
        // For a box spanning x 100 to 200 with side 0.2: left = 80 and right = 220, each clipped
        // to the bitmap.
        int left = Math.max(0, Math.round(box.left - box.width() * side));
        int right = Math.min(bitmap.getWidth(), Math.round(box.right + box.width() * side));
        int upper = Math.max(0, Math.round(box.top - box.height() * top));
        int lower = Math.min(bitmap.getHeight(), Math.round(box.bottom + box.height() * bottom));
        // A box wholly outside the bitmap gives a width or height of zero or less, which
        // createBitmap rejects.
        return Bitmap.createBitmap(bitmap, left, upper, right - left, lower - upper);
    }
}
