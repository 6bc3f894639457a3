/*
 * Checks BitmapCropper on built photos: the EXIF orientation is read back and applied as a turn or
 * a mirror, and cover scaling keeps the centre. It also checks the crops and the mask made around
 * a face that ImageRecognizer finds in a synthetic photo. Solid colour halves and bands make each
 * transform show up as a colour at a known pixel.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.google.mlkit.vision.face.Face;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCropperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Left half red, right half blue, 40x20. */
    private static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole bitmap first, then red fills only the clip of the left 20 columns.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 20, 20);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    private static boolean red(int pixel) {
        // The thresholds are loose because JPEG compression shifts the colours of the saved
        // halves.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    private int orientationOf(String exif) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            halves().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // null leaves the JPEG without an orientation tag; otherwise the EXIF standard value is
        // written, such as 6 for a quarter turn clockwise or 2 for a left-right mirror.
        if (exif != null) {
            ExifInterface data = new ExifInterface(file.getPath());
            data.setAttribute(ExifInterface.TAG_ORIENTATION, exif);
            data.saveAttributes();
        }
        return BitmapCropper.getExifRotation(file.getPath());
    }

    @Test
    public void exifOrientationTurnsAndMirrorsThePhotoUpright() throws Exception {
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, orientationOf(null));
        Bitmap source = halves();
        // With no orientation, the same Bitmap instance comes back rather than a copy.
        assertSame(source, BitmapCropper.rotateAndMirror(source, ExifInterface.ORIENTATION_UNDEFINED, true));

        Bitmap turned = BitmapCropper.rotateAndMirror(source, orientationOf("6"), true);
        // A quarter turn swaps width and height: 40x20 becomes 20x40.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue("the left half ends on top", red(turned.getPixel(10, 5)));
        assertTrue(!red(turned.getPixel(10, 35)));

        Bitmap mirrored = BitmapCropper.rotateAndMirror(source, orientationOf("2"), true);
        assertEquals(40, mirrored.getWidth());
        assertTrue("the left half ends on the right", red(mirrored.getPixel(35, 10)));
        assertTrue(!red(mirrored.getPixel(5, 10)));
    }

    @Test
    public void scaleToCoversTheSizeAndKeepsTheMiddle() {
        Bitmap bands = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bands);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 200, 100);
        canvas.drawColor(Color.GREEN);
        canvas.clipRect(0, 0, 100, 100);
        // The clips nest, so the bands are red over columns 0-99, green over 100-199 and blue over
        // 200-299.
        canvas.drawColor(Color.RED);

        // Cover scaling to 50x50 uses the factor max(50/300, 50/100) = 0.5, giving 150x50, and
        // keeps the middle 50 columns, which are the green band.
        Bitmap scaled = BitmapCropper.scaleTo(bands, 50, 50);
        assertEquals(50, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        // the middle third fills all but the edges: a stretch would show red there
        assertEquals(Color.GREEN, scaled.getPixel(12, 25));
        assertEquals(Color.GREEN, scaled.getPixel(37, 25));
    }

    @Test
    public void cropsAroundTheFaceAndMasksIt() throws Exception {
        Bitmap photo = TestPhotos.bitmap(true);
        // Face detection runs on the synthetic face, and the first face's box is the reference for
        // every size below.
        List<Face> faces = ImageRecognizer.recognize(photo).getResult();
        Rect box = faces.get(0).getBoundingBox();

        Bitmap face = BitmapCropper.cropFace(photo, faces);
        // The face crop is 1.4 times the box in each direction, allowing one pixel of rounding.
        assertEquals(Math.round(box.width() * 1.4f), face.getWidth(), 1);
        assertEquals(Math.round(box.height() * 1.4f), face.getHeight(), 1);

        // room for the hair above the face, cut at the photo's top edge
        Bitmap around = BitmapCropper.cropAroundFaces(photo, faces);
        assertEquals(Math.round(box.width() * 2f), around.getWidth(), 1);
        assertEquals(Math.min(box.bottom + Math.round(box.height() * 0.5f), photo.getHeight()), around.getHeight(), 1);

        Bitmap mask = BitmapCropper.createMask(photo, faces);
        assertEquals(photo.getWidth(), mask.getWidth());
        assertNotEquals(0, mask.getPixel(box.centerX(), box.centerY()));
        // The box centre lies inside the mask; a point 40 pixels below the box and the top-left
        // corner lie outside it.
        assertEquals(0, mask.getPixel(box.centerX(), box.bottom + 40));
        assertEquals(0, mask.getPixel(5, 5));
    }
}
