/*
 * Plays a Lottie animation from one process-wide drawable whose JSON text and image folder are
 * held in static fields. create stores both and makes the instance once. refresh then installs a
 * decoder that reads image assets from the folder, and loads the parsed composition into that
 * instance. setView must come before load, because load registers the view as the drawable's
 * callback.
 */
package drawable.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;

import java.io.File;

public class AnimationPlayer extends LottieDrawable {

    /**
     * getInstance returns null until create has run.
     */
    private static AnimationPlayer instance = null;
    public static String basePath, assetName;
    private View view;
    private float duration;
    private int repeatCount;
    private int order;

    public static AnimationPlayer getInstance() {
        return instance;
    }

    public static AnimationPlayer create(String path, String assetJson) {
        // These are overwritten on every create, even when the instance already exists, so the
        // latest call decides what refresh loads.
        basePath = path;
        assetName = assetJson;
        if (instance == null) {
            instance = new AnimationPlayer();
        }
        return instance;
    }

    public void refresh() {
        // The decoder is installed before the composition is set, so image assets resolve against
        // the current basePath.
        installBitmapDecoder();
        load();
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setRepeatCount(int mRepeatCount) {
        repeatCount = mRepeatCount;
    }

    /**
     * The play order from the template's settings; -1 plays the animation backwards (Lottie2Filter).
     */
    public void setOrder(int mOrder) {
        order = mOrder;
    }

    public void setView(View v) {
        view = v;
    }

    public void load() {
        // assetName carries JSON text that is parsed synchronously on the calling thread. A failed
        // parse leaves the current composition in place.
        LottieComposition musicJsonComposition = LottieCompositionFactory.fromJsonStringSync(assetName, null).getValue();

        if (musicJsonComposition != null) {
            instance.setCallback(view);
            // Any running animation is stopped and progress reset, so the new composition starts
            // at its first frame.
            instance.cancelAnimation();
            instance.setProgress(0f);
            instance.setComposition(musicJsonComposition);
        }
    }

    public void installBitmapDecoder() {
        ImageAssetDelegate bitmapDecoder = new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset imageAsset) {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel and keeps no alpha channel.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    bitmap = BitmapFactory.decodeFile(basePath + File.separator + imageAsset.getFileName(), opts);
                    if (bitmap == null) {
                        // A 1x1 ALPHA_8 bitmap is returned when decoding yields null, so an asset
                        // is never left without a bitmap.
                        return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                    }
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // placeholder when the image could not be decoded
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            }
        };
        instance.setImageAssetDelegate(bitmapDecoder);
    }
}
