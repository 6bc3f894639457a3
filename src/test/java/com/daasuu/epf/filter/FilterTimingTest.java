/*
 * Draws GL filters at chosen times while the GlRecorder shadow records the GL calls, then reads
 * back uniforms, bound textures, programs and framebuffers. The tests cover when each filter is
 * active, how its progress uniform grows across its window and how image and transformation
 * filters place their quads. They also cover how per-frame textures are freed and how a filter
 * group runs only the filters active in a frame. GlRecorder keeps its records in static state,
 * which setUp clears before each test.
 */
package com.daasuu.epf.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.TransBean;
import com.daasuu.epf.bean.TransformationBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Filters drawn at chosen frame times: time windows and progress. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTimingTest {
    /**
     * Scales the millisecond times written in the tests to the unit that draw takes: 1 ms is
     * 1000000 of them.
     */
    static final long MS = 1000000L;
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this, calls from an earlier test would still be in the recorder's lists.
        GlRecorder.reset();
    }

    static String png(File dir, String name, int color) throws Exception {
        // A solid 36x64 image, so any sampled pixel shows the colour.
        Bitmap bitmap = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private float progressAt(GlFilter filter, long ms) {
        // Draws with texture 1 as input and returns the progress uniform that this draw set last.
        filter.draw(1, ms * MS);
        return GlRecorder.get("progress")[0];
    }

    @Test
    public void swingFiltersRiseInsideTheirOpenWindowOnly() {
        FilterTypeBean bean = new FilterTypeBean(FilterType.SPX_SWING, 1000, 3000);
        for (GlFilter filter : new GlFilter[]{new GlSwingFilter(context, bean), new GlSwing2Filter(context, bean)}) {
            // Window 1000-3000: before it, progress is 0; inside it, progress is the elapsed
            // share, (1500 - 1000) / 2000 = 0.25; at 3000 the window is already closed.
            assertEquals(0f, progressAt(filter, 500), 0f);
            assertEquals(0.25f, progressAt(filter, 1500), 1e-6f);
            assertEquals(0.5f, progressAt(filter, 2000), 1e-6f);
            assertEquals(0f, progressAt(filter, 3000), 0f);
        }
    }

    @Test
    public void transitionRunsOverItsDurationIntoTheBlankImageWhenTheFileIsMissing() {
        TransBean bean = new Gson().fromJson("{transition:'vec4 transition(vec2 uv) { return getToColor(uv); }',"
                + "tempPath:'/missing.png',startTime:1000,endTime:3000,duration:4000}", TransBean.class);
        GlTransitionFilter filter = new GlTransitionFilter(context, bean);
        // Here progress divides by the duration, not by the window length: (2000 - 1000) / 4000 =
        // 0.25.
        assertEquals(0.25f, progressAt(filter, 2000), 1e-6f);
        assertEquals(0f, progressAt(filter, 3500), 0f);
        // The missing file still leaves a nonzero texture on unit 1, and the logoTexture sampler
        // is pointed at unit 1.
        assertNotEquals(0, (int) GlRecorder.units.get(1));
        assertEquals(1f, GlRecorder.get("logoTexture")[0], 0f);
    }

    @Test
    public void imageEasesAlongItsWindowInItsBox() throws Exception {
        EffectBean bean = new Gson().fromJson("{type:'image',start:1000,end:3000,position:'180,320;540,960',"
                + "source:{filename:'a.png',filepath:'a.png'}}", EffectBean.class);
        bean.setTempPath(dir.getRoot().getPath() + "/");
        png(dir.getRoot(), "a.png", 0xFF00FF00);
        GlImageFilter filter = new GlImageFilter(context, bean);
        // cosine ease of 0.5 is 0.5, squared
        assertEquals(0.25f, progressAt(filter, 2000), 1e-5f);
        // Unlike the swing filters, the image is still drawn at its end time, fully eased to 1.
        assertEquals(1f, progressAt(filter, 3000), 1e-5f);
        // The numbers match a 720x1280 frame: 180/720 = 320/1280 = 0.25 for the corner, and
        // 720/360 = 1280/640 = 2 for the scale of the box.
        assertArrayEquals(new float[]{0.25f, 0.25f, 2f, 2f}, GlRecorder.get("imagePoint"), 1e-6f);
        assertEquals(bean.getEffectImageNum(), (int) GlRecorder.units.get(1));
        // 0.5625 is 9/16, the shape of both the 36x64 image and a 720x1280 frame.
        assertEquals(0.5625f, GlRecorder.get("size")[0], 1e-6f);
    }

    @Test
    public void transformationMovesItsQuadInsideTheWindowAndBlanksOutside() throws Exception {
        String image = png(dir.getRoot(), "t.png", 0xFFFF0000);
        ArrayList<TransformationBean> beans = new Gson().fromJson("[{imagePath:'" + image + "',startTime:1000,endTime:2000,"
                + "startPoint:'0,0;360,0;0,640;360,640',endPoint:'360,640;720,640;360,1280;720,1280'}]",
                new TypeToken<ArrayList<TransformationBean>>(){}.getType());
        GlTransformationFilter filter = new GlTransformationFilter(context, beans);
        filter.draw(1, 500 * MS);
        // Before the window, the quad is all zeros and unit 1 holds a blank texture.
        assertArrayEquals(new float[]{0f, 0f, 0f, 0f}, GlRecorder.get("logoPoint"), 0f);
        int blank = GlRecorder.units.get(1);
        filter.draw(1, 1500 * MS);
        // Halfway through 1000-2000, each corner lies midway between start and end, 180,320 to
        // 540,960, which gives the same 0.25 and 2 as the image test.
        assertArrayEquals(new float[]{0.25f, 0.25f, 2f, 2f}, GlRecorder.get("logoPoint"), 1e-6f);
        int watermark = GlRecorder.units.get(1);
        // Inside the window, the frame's own texture replaces the blank one on unit 1.
        assertNotEquals(blank, watermark);
        // the frame's own skewed texture is dropped after the frame
        assertEquals(Arrays.asList(watermark), GlRecorder.deleted.subList(GlRecorder.deleted.size() - 1, GlRecorder.deleted.size()));
        // and not deleted again on later frames, when its id may name another texture
        filter.draw(1, 2500 * MS);
        assertEquals(1, Collections.frequency(GlRecorder.deleted, watermark));
    }

    @Test
    public void groupChainsTheFiltersOfTheFrameInOrderThroughFramebuffers() {
        GlFilter a = new GlInitFilter();
        GlFilter b = new GlInitFilter();
        GlFilter c = new GlSoulOutFilter(context, new FilterTypeBean(FilterType.SPX_SOULOUT, 1000, 2000));
        GlFilterGroup group = new GlFilterGroup(context, a, b);
        group.initProgramHandle();
        group.addFilters(c);
        group.setFrameSize(720, 1280);
        // At 500 the soul-out filter, windowed 1000-2000, lies outside its window, so only a and b
        // run.
        group.draw(1, 500 * MS);
        assertEquals(Arrays.asList(a.mProgramHandle, b.mProgramHandle), GlRecorder.programs);
        // the first draws into a framebuffer of the group's, the last into the one bound before
        int n = GlRecorder.framebuffers.size();
        assertNotEquals(0, (int) GlRecorder.framebuffers.get(n - 2));
        assertEquals(0, (int) GlRecorder.framebuffers.get(n - 1));
        // Cleared so that the next list holds only the second frame's programs.
        GlRecorder.programs.clear();
        group.draw(1, 1500 * MS);
        // At 1500 c lies inside its window and runs last, after the constructor's filters, in the
        // order added.
        assertEquals(Arrays.asList(a.mProgramHandle, b.mProgramHandle, c.mProgramHandle), GlRecorder.programs);
        assertEquals(1.0f, GlRecorder.get("scale")[0], 1e-6f);
    }
}
