/*
 * Drives LottieFilter and Lottie2Filter from one shared AnimationPlayer and checks, through the
 * player's singleton, which frame each draw leaves it on for a given time and duration.
 */
package com.daasuu.epf.filter;

import static org.junit.Assert.assertEquals;

import drawable.bitmap.AnimationPlayer;
import drawable.bitmap.TestAnimation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LottieFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Draws at the given millisecond time, converted to nanoseconds, and then reads the frame from
     * the player singleton.
     */
    private int frameAt(GlFilter filter, long ms) {
        filter.draw(0, ms * 1000000L);
        return AnimationPlayer.getInstance().getFrame();
    }

    /** The animation (frames 0 to 9.99, 1 s) runs once over the player's duration, Lottie2 backwards. */
    @Test
    public void drawsTheFrameForTheTimeOverThePlayersDuration() throws Exception {
        AnimationPlayer player = TestAnimation.load(folder.getRoot(), true);
        LottieFilter forward = new LottieFilter(RuntimeEnvironment.getApplication(), player);
        Lottie2Filter backward = new Lottie2Filter(RuntimeEnvironment.getApplication(), player);
        player.setDuration(2000);
        // With 2000 ms, 250 ms is an eighth of the way through: 9.99/8, about 1.25, gives frame 1
        // forward and 8.74, floored to 8, backward. 3000 ms is past the end and holds frames 9 and
        // 0.
        assertEquals(1, frameAt(forward, 250));
        assertEquals(8, frameAt(backward, 250));
        assertEquals(9, frameAt(forward, 3000));
        assertEquals(0, frameAt(backward, 3000));
        // no duration known: the animation's own length
        player.setDuration(0);
        // Over the 1 s animation, 250 ms is a quarter: about 2.5 gives frame 2 forward, and 7.49
        // gives frame 7 backward.
        assertEquals(2, frameAt(forward, 250));
        assertEquals(7, frameAt(backward, 250));
    }
}
