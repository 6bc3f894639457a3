/*
 * Checks, with Robolectric's native graphics, that ShadowDrawable.apply installs a ShadowDrawable
 * as the view's background and puts the view on a software layer. It also checks that drawing that
 * background into a 200x200 bitmap fills the centre with the given colour.
 */
package shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowDrawableTest {
    @Test
    public void applyGivesTheViewARoundedFilledBackground() {
        View view = new View(RuntimeEnvironment.getApplication());
        ShadowDrawable.apply(view, Color.RED, 30, Color.TRANSPARENT, 10, 0, 0);
        assertSame(ShadowDrawable.class, view.getBackground().getClass());
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A drawable drawn directly, outside the view's layout, has empty bounds until set, so
        // nothing would be drawn without this call.
        view.getBackground().setBounds(0, 0, 200, 200);
        view.getBackground().draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(100, 100));
        // Just inside the blur inset, the rounded corner leaves the pixel clear.
        assertEquals(0, Color.alpha(bitmap.getPixel(11, 11)));
    }
}
