/*
 * Checks, under Robolectric's native graphics, that drawing the test animation to a bitmap at a
 * progress from 0 to 1 shows its image layer only inside that layer's frames, and that drawing
 * still succeeds with a clear picture when the image file was never written.
 */
package drawable.bitmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableToBitmapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawsTheImageAssetOnlyFromItsFrame() throws Exception {
        AnimationPlayer player = TestAnimation.load(folder.getRoot(), true);
        Bitmap start = DrawableToBitmap.drawAtScale(player, 0f);
        Bitmap end = DrawableToBitmap.drawAtScale(player, 1f);
        assertEquals(20, end.getWidth());
        // Scale 0 falls before the image layer starts at frame 5, so the centre stays clear; scale
        // 1 falls inside it.
        assertEquals(Color.TRANSPARENT, start.getPixel(10, 10));
        assertEquals(Color.RED, end.getPixel(10, 10));
    }

    @Test
    public void aMissingImageDrawsNothingAndPlaybackGoesOn() throws Exception {
        AnimationPlayer player = TestAnimation.load(folder.getRoot(), false);
        assertEquals(Color.TRANSPARENT, DrawableToBitmap.drawAtScale(player, 1f).getPixel(10, 10));
    }
}
