/*
 * Static factories for the package-private InputFrame implementations, one per value kind, so code
 * outside the package can create frames. Each call returns a new object and checks nothing.
 */
package app.vision.graph;

import android.graphics.Bitmap;

import androidx.annotation.RecentlyNonNull;

import java.nio.ByteBuffer;

public class InputFrames {
    @RecentlyNonNull
    public static InputFrame ofFloat(float value, long timestamp) {
        return new FloatInputFrame(value, timestamp);
    }

    @RecentlyNonNull
    public static InputFrame ofInt(int value, long timestamp) {
        return new IntInputFrame(value, timestamp);
    }

    @RecentlyNonNull
    public static InputFrame ofBitmap(@RecentlyNonNull Bitmap bitmap, long timestamp) {
        return new BitmapInputFrame(bitmap, timestamp);
    }

    @RecentlyNonNull
    public static InputFrame ofByteBuffer(@RecentlyNonNull ByteBuffer byteBuffer, int width, int height, long timestamp) {
        return new ByteBufferInputFrame(byteBuffer, width, height, timestamp);
    }

    @RecentlyNonNull
    public static InputFrame ofBoolean(boolean value, long timestamp) {
        return new BooleanInputFrame(value, timestamp);
    }
}
