package animation.core;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;

/**
 * Draws a composition; the frame is set by setAnimationProgress, which subclasses' own
 * setProgress doesn't change.
 */
public class CompositionDrawable extends LottieDrawable {

    public boolean setComposition(Composition composition) {
        return setComposition(composition.composition);
    }

    public void setImageAssetDelegate(final ImageAssetDelegate delegate) {
        setImageAssetDelegate(new com.airbnb.lottie.ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                return delegate.fetchBitmap(new ImageAsset(asset));
            }
        });
    }

    /**
     * Progress from 0 (first frame) to 1 (last frame).
     */
    public void setAnimationProgress(float progress) {
        super.setProgress(progress);
    }

    public void stopAnimation() {
        cancelAnimation();
    }
}
