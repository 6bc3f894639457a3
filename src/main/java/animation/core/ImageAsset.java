package animation.core;

import com.airbnb.lottie.LottieImageAsset;

/**
 * An image that an animation's layer shows, named by its file.
 */
public class ImageAsset {

    private final LottieImageAsset asset;

    ImageAsset(LottieImageAsset asset) {
        this.asset = asset;
    }

    public String getFileName() {
        return asset.getFileName();
    }
}
