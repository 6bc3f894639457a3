/*
 * Checks that preprocess shrinks a large RGB_565 bitmap into a mutable ARGB_8888 copy. It also
 * checks that process cuts an oval with a soft edge out of a bitmap.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {

    @Test
    public void preprocessCapsTheSizeInAMutableArgbCopy() {
        Bitmap large = Bitmap.createBitmap(2048, 1024, Bitmap.Config.RGB_565);
        Bitmap result = ImageProcessor.preprocess(large);
        // 2048x1024 comes out as 1024x512: halved, keeping the 2:1 ratio.
        assertEquals(1024, result.getWidth());
        assertEquals(512, result.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, result.getConfig());
        assertTrue(result.isMutable());
    }

    @Test
    public void processCutsAnOvalThatFadesToItsEdge() {
        Bitmap square = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        Bitmap oval = ImageProcessor.process(square);
        assertEquals(255, Color.alpha(oval.getPixel(50, 30)));
        // The oval spans the 100x60 bitmap, so on the middle row its edge is near x = 100; x = 88
        // is still solid, x = 95 lies in the fade, and the corners are clear.
        assertEquals(255, Color.alpha(oval.getPixel(88, 30)));
        int fading = Color.alpha(oval.getPixel(95, 30));
        assertTrue(fading > 0 && fading < 255);
        assertEquals(0, Color.alpha(oval.getPixel(0, 0)));
        assertEquals(0, Color.alpha(oval.getPixel(99, 59)));
        assertEquals(Color.RED, oval.getPixel(50, 30));
    }
}
