package animation.core;

import android.graphics.Bitmap;

/**
 * Supplies the bitmap of each image asset.
 */
public interface ImageAssetDelegate {

    Bitmap fetchBitmap(ImageAsset imageAsset);
}
