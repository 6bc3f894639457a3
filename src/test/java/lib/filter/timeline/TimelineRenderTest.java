/*
 * Runs a whole render of a 20x20, 10 fps video through VideoComposer, with a timeline whose one
 * segment applies a filter group that overlays the test animation. A latch makes the test wait for
 * the listener to report completion or failure. The test then checks the sequence of progress
 * reports, the animation frame reached by the last drawn video frame, and the bytes in the output
 * file.
 */
package lib.filter.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daasuu.epf.filter.GlFilterGroup;
import com.daasuu.epf.filter.GlInitFilter;
import com.daasuu.epf.filter.LottieFilter;

import drawable.bitmap.AnimationPlayer;
import drawable.bitmap.TestAnimation;
import lib.render.codec.composer.VideoComposer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineRenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rendersTheGroupFrameByFrameIntoTheOutputFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AnimationPlayer player = TestAnimation.load(folder.getRoot(), true);
        player.setDuration(1000);
        File source = folder.newFile("bg.mp4");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        // The out folder is never created by the test, so the final read only passes if the render
        // creates the output's parent folder itself.
        File output = new File(folder.getRoot(), "out/video.mp4");
        GlFilterGroup group = new GlFilterGroup(context, new GlInitFilter());
        group.addFilters(new LottieFilter(context, player));
        FilterTimeline timeline = new FilterTimeline();
        timeline.add(new FilterSegment(0L, 1000000L, group));
        // These lists are thread-safe because the listener calls may come from a thread other than
        // the test's; the latch orders the test's reads after those writes.
        List<Double> progress = new CopyOnWriteArrayList<>();
        List<Exception> failures = new CopyOnWriteArrayList<>();
        // A count of one lets either onCompleted or onFailed release the wait, so a failure ends
        // the test at once instead of at the 60-second timeout.
        CountDownLatch done = new CountDownLatch(1);
        new VideoComposer(source.getPath(), output.getPath())
                .setFrameRate(10)
                .setResolution(20, 20)
                .setTimeline(timeline)
                .setListener(new VideoComposer.Listener() {
                    @Override
                    public void onProgress(double p) {
                        progress.add(p);
                    }

                    @Override
                    public void onCompleted() {
                        done.countDown();
                    }

                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onFailed(Exception e) {
                        failures.add(e);
                        done.countDown();
                    }
                })
                .start();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // Comparing with an empty list puts any failure's exception into the assertion message.
        assertEquals(List.of(), failures);
        // 10 frames at 0 to 900 ms, the last drawing the animation at 0.9 of its frames 0 to 9.99
        assertEquals(11, progress.size());
        assertEquals(0.0, progress.get(0), 0);
        assertEquals(0.5, progress.get(5), 1e-9);
        assertEquals(1.0, progress.get(10), 0);
        // 0.9 × 9.99 = 8.991, which the player is expected to truncate to frame 8.
        assertEquals(8, player.getFrame());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(output.toPath()));
    }
}
