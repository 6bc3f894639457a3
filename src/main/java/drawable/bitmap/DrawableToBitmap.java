/*
 * Renders a Lottie drawable's current frame into a bitmap at its intrinsic size, optionally after
 * seeking to a progress value.
 */
package drawable.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;

import com.airbnb.lottie.LottieDrawable;

public class DrawableToBitmap {

    public static Bitmap drawToBitmap(LottieDrawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // ARGB_8888 is used unless the drawable reports itself opaque, in which case RGB_565
        // suffices.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawAtScale(LottieDrawable drawable, float scale) {
        try {
            // The value is used as animation progress from 0 to 1, and the drawable stays at that
            // frame afterwards. Any exception, such as a zero intrinsic size, gives null.
            drawable.setProgress(scale);
            return drawToBitmap(drawable);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
