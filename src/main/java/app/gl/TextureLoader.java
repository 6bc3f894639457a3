/*
 * Turns a bitmap into a new GL 2D texture and returns its id: it generates a texture name, binds
 * it, sets linear filtering and edge clamping, uploads the pixels as level 0, then unbinds. The
 * asset variant decodes the named asset first. Each GLES20 call needs a current GL context on the
 * calling thread.
 */
package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a bitmap, or an image from the assets, into a new 2D texture and returns its id.
 */
public class TextureLoader {

    public static int loadBitmapTexture(Context context, Bitmap bitmap) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Only level 0 is uploaded and no mipmaps are made, which is why the min filter is
        // GL_LINEAR and not a mipmap mode.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding keeps later texture calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture[0];
    }

    /** Same as loadBitmapTexture. */
    public static int loadTexture(Context context, Bitmap bitmap) {
        return loadBitmapTexture(context, bitmap);
    }

    public static int loadAssetTexture(Context context, String name) {
        // The stream is closed whether decoding succeeds or not.
        try (InputStream in = context.getAssets().open(name)) {
            return loadBitmapTexture(context, BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as IllegalArgumentException rather than a
            // checked IOException.
            throw new IllegalArgumentException("No asset " + name, e);
        }
    }
}
