/*
 * Renders text layers described in JSON into bitmaps and inspects their opaque pixels. The bitmap
 * must match the box size, and a layer's single colour, two-colour gradient or image fill must
 * show in the glyphs. Zoomable text must shrink into the box, and opacity must scale the alpha.
 * The helpers build the JSON, point the bean's temp path at a temporary folder and measure where
 * the ink lands.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.daasuu.epf.bean.EffectBean;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayerRendererTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private Bitmap render(String font, float w, float h) {
        // Gson reads the unquoted keys and single-quoted strings of this lenient JSON; the font
        // string is spliced in as a nested object.
        EffectBean bean = new Gson().fromJson("{opacity:100,font:" + font + "}", EffectBean.class);
        // The trailing slash lets an imagePath such as fill.png name a file inside the temporary
        // folder.
        bean.setTempPath(dir.getRoot().getPath() + "/");
        return new TextLayerRenderer(RuntimeEnvironment.getApplication(), bean, "", w, h).getBitmap();
    }

    private static String layer(String colors, int gradDire, String image) {
        return "{text:'HHHH',size:30,layer:[{width:0,shadowC:'',color:[" + colors + "],gradDire:" + gradDire + ",imagePath:'" + image + "'}]}";
    }

    /** Opaque text pixels: {left, top, right, bottom} and the colours at the left and right ends of the middle row. */
    private static int[] ink(Bitmap b) {
        // With no ink, left stays at the width and right at -1, so a blank bitmap shows as right
        // below left.
        int l = b.getWidth(), t = b.getHeight(), r = -1, bottom = -1;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Alpha above 250 keeps only solid glyph pixels, so anti-aliased edges neither
                // widen the box nor colour the row ends.
                if (Color.alpha(b.getPixel(x, y)) > 250) {
                    l = Math.min(l, x); t = Math.min(t, y); r = Math.max(r, x); bottom = Math.max(bottom, y);
                }
            }
        }
        int mid = (t + bottom) / 2, first = 0, last = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            int c = b.getPixel(x, mid);
            if (Color.alpha(c) > 250) {
                last = c;
                // 0 marks first as unset; no opaque colour can equal 0.
                first = first == 0 ? c : first;
            }
        }
        return new int[]{l, t, r, bottom, first, last};
    }

    @Test
    public void drawsTheLayersColourIntoABitmapOfTheBoxSize() {
        Bitmap bitmap = render(layer("'#FF0000'", 0, ""), 200, 60);
        assertEquals(200, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
        int[] ink = ink(bitmap);
        assertTrue(ink[2] > ink[0]);
        // Both ends of the middle row are exact opaque red, so a one-colour layer fills the text
        // evenly.
        assertEquals(0xFFFF0000, ink[4]);
        assertEquals(0xFFFF0000, ink[5]);
    }

    @Test
    public void twoColoursMakeAHorizontalGradientAcrossTheBox() {
        // gradDire 1 with red then blue: the leftmost ink is redder and the rightmost bluer, so
        // the gradient runs left to right.
        int[] ink = ink(render(layer("'#FF0000','#0000FF'", 1, ""), 200, 60));
        assertTrue(Color.red(ink[4]) > Color.red(ink[5]));
        assertTrue(Color.blue(ink[5]) > Color.blue(ink[4]));
    }

    @Test
    public void anImageLayerFillsTheTextWithTheImage() throws Exception {
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(dir.newFile("fill.png"))) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The layer names red, yet both ends come out green, so the image file wins over the
        // colour.
        int[] ink = ink(render(layer("'#FF0000'", 0, "fill.png"), 200, 60));
        assertEquals(0xFF00FF00, ink[4]);
        assertEquals(0xFF00FF00, ink[5]);
    }

    @Test
    public void zoomableTextShrinksToFitTheBoxHeight() {
        String big = "{text:'H',size:200,color:'#000000',isZoom:ZOOM,layer:[]}";
        // Size 200 in a box 50 high: when zoomed, the ink clears both the top row and the bottom
        // row.
        int[] fitted = ink(render(big.replace("ZOOM", "true"), 200, 50));
        assertTrue(fitted[1] > 0 && fitted[3] < 49);
        // not zoomable: the glyph runs past the bottom of the box
        assertEquals(49, ink(render(big.replace("ZOOM", "false"), 200, 50))[3]);
    }

    @Test
    public void opacityMakesTheTextTranslucent() {
        // Runs once with a layer and once with an empty layer list and a top-level colour, so both
        // drawing paths must honour opacity.
        for (String font : new String[]{layer("'#FF0000'", 0, ""), "{text:'HHHH',size:30,layer:[]}"}) {
            EffectBean bean = new Gson().fromJson("{opacity:50,color:'#FF0000',font:" + font + "}", EffectBean.class);
            Bitmap b = new TextLayerRenderer(RuntimeEnvironment.getApplication(), bean, "", 200, 60).getBitmap();
            int alpha = 0;
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 60; y++) {
                    alpha = Math.max(alpha, Color.alpha(b.getPixel(x, y)));
                }
            }
            // Opacity 50 is half of 255, 127.5, which must come out as 127 for the highest alpha
            // anywhere in the bitmap.
            assertEquals(127, alpha);
        }
    }
}
