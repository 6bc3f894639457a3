/*
 * Computes x and y scale factors for fitting or cropping video into a view. Both methods swap the
 * source width and height for 90 and 270 degree rotations before comparing aspect ratios.
 */
package view.transform;

public enum ScaleMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM;

    public static float[] cropScale(int rotation, int videoWidth, int videoHeight, int width, int height) {
        int sampledSrcWidth = videoWidth;
        int sampledSrcHeight = videoHeight;

        if (rotation == 90 || rotation == 270) {
            sampledSrcWidth = videoHeight;
            sampledSrcHeight = videoWidth;
        }

        float[] scale = new float[] {1.0f, 1.0f};
        float aspect = (float) sampledSrcWidth / sampledSrcHeight;
        // A 1920x1080 source in a 1080x1080 view has an aspect of about 1.778, above 1, so x
        // becomes about 1.778 and the sides overflow to be cropped.
        if (aspect > (float) width / height) {
            // crop X
            scale[0] = height * aspect / width;
        } else {
            // crop Y
            scale[1] = width / aspect / height;
        }
        return scale;
    }

    public static float[] fitScale(int rotation, int videoWidth, int videoHeight, int width, int height) {
        int sampledSrcWidth = videoWidth;
        int sampledSrcHeight = videoHeight;

        if (rotation == 90 || rotation == 270) {
            sampledSrcWidth = videoHeight;
            sampledSrcHeight = videoWidth;
        }
        float[] scale = new float[] {1.0f, 1.0f};
        float aspect = (float) sampledSrcWidth / sampledSrcHeight;
        // The same 1920x1080 source in a 1080x1080 view gives a scaled height of 607.5, below
        // 1080, so y becomes 0.5625, letterboxing top and bottom.
        float scaledHeight = width / aspect;
        if (scaledHeight < height) {
            scale[1] = scaledHeight / height;
        } else {
            scale[0] = height * aspect / width;
        }
        return scale;
    }

}
