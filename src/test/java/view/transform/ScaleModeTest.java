/*
 * Checks the x and y scale factors ScaleMode gives for a 1920x1080 source in a 1000x1000 view. The
 * first argument is a rotation in degrees, and 90 or 270 swaps the source's sides. Also checks
 * that Rotation.fromDegrees maps an unlisted angle to NORMAL.
 */
package view.transform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaleModeTest {
    @Test
    public void cropScaleCoversTheViewAndRotationSwapsTheSides() {
        // 1920x1080 into a square: wider source, so x overflows.
        assertArrayEquals(new float[] {1920f / 1080f, 1f}, ScaleMode.cropScale(0, 1920, 1080, 1000, 1000), 1e-4f);
        // Rotated 90 degrees the source is taller, so y overflows instead.
        assertArrayEquals(new float[] {1f, 1920f / 1080f}, ScaleMode.cropScale(90, 1920, 1080, 1000, 1000), 1e-4f);
    }

    @Test
    public void fitScaleShrinksOneAxisAndRotationSwapsTheSides() {
        // Fit keeps the wider side at 1 and shrinks the other by 1080/1920 = 0.5625.
        assertArrayEquals(new float[] {1f, 0.5625f}, ScaleMode.fitScale(0, 1920, 1080, 1000, 1000), 1e-4f);
        assertArrayEquals(new float[] {0.5625f, 1f}, ScaleMode.fitScale(270, 1920, 1080, 1000, 1000), 1e-4f);
    }

    @Test
    public void rotationFromDegreesFallsBackToNormal() {
        assertEquals(Rotation.ROTATION_180, Rotation.fromDegrees(180));
        assertEquals(Rotation.NORMAL, Rotation.fromDegrees(45));
    }
}
