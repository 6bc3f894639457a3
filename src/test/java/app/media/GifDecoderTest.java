/*
 * Decodes a two-frame GIF asset and checks the frame count, each frame's delay and a sample pixel
 * of each frame. It then shows that a failed open on the same decoder leaves it with no frames.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {

    @Test
    public void decodesEveryFrameWithItsDelayAndRefusesNonGifs() throws Exception {
        GifDecoder decoder = new GifDecoder();
        // read returns 0 for a successful decode.
        assertEquals(0, decoder.read(RuntimeEnvironment.getApplication().getAssets().open("logo.gif")));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(200, decoder.getDelay(0));
        assertEquals(300, decoder.getDelay(1));
        assertEquals(0xFF3366CC, decoder.getFrame(0).getPixel(8, 2));
        assertEquals(0xFFFFCC33, decoder.getFrame(1).getPixel(8, 2));
        // open reports a non-GIF stream with a nonzero status, and the frames from the previous
        // read are gone afterwards.
        assertNotEquals(0, decoder.open(new ByteArrayInputStream("not a gif".getBytes())));
        assertEquals(0, decoder.getFrameCount());
    }
}
