/*
 * Checks that filters load their layers into textures and pick what to show by time. Each test
 * builds a filter, often from EffectBean JSON, draws it at a time given in milliseconds and scaled
 * by MS, then reads from GlRecorder which texture ended up on a unit or which values a uniform
 * got. setUp copies the logo.gif asset into the temporary folder as a.gif and writes a.png there.
 * effect points each bean's temp path at that folder, where the bare file names in the JSON live.
 */
package com.daasuu.epf.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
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
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Filters loading their layers: GIF frames picked by elapsed time, images, text; the factory. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerFilterTest {
    /**
     * Scales the tests' millisecond times for draw's second argument: 250 ms becomes 250000000.
     */
    static final long MS = 1000000L;
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();
    final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        // The recorder's state is static, so whatever an earlier test drew is cleared first.
        GlRecorder.reset();
        // logo.gif: two frames of 200 and 300 ms
        try (InputStream in = context.getAssets().open("logo.gif")) {
            Files.copy(in, new File(dir.getRoot(), "a.gif").toPath());
        }
        FilterTimingTest.png(dir.getRoot(), "a.png", 0xFF0000FF);
    }

    private EffectBean effect(String json) {
        EffectBean bean = gson.fromJson(json, EffectBean.class);
        // Given with a trailing slash, since the bean's file names are bare names such as a.gif.
        bean.setTempPath(dir.getRoot().getPath() + "/");
        return bean;
    }

    /**
     * Draws on texture 1 at the given millisecond time and returns the texture last bound on that
     * unit; unboxing throws if nothing was ever bound there.
     */
    private int unitAt(GlFilter filter, long ms, int unit) {
        filter.draw(1, ms * MS);
        return GlRecorder.units.get(unit);
    }

    @Test
    public void imageGifPicksTheFrameByTimeSinceItsTexturesWereMade() {
        EffectBean bean = effect("{start:1000,end:9000,position:'0,0;720,1280',source:{filename:'a.gif',filepath:'a.gif'}}");
        GlImageFilter filter = new GlImageFilter(context, bean);
        // The first draw, at 1000 ms, makes the frame textures, and later times count from it.
        filter.draw(1, 1000 * MS);
        assertArrayEquals(new int[]{200, 300}, bean.getEffectGifTime());
        int[] frames = bean.getEffectGifList();
        // 1250 ms is 250 ms in, past the first frame's 200 ms, so the second frame shows.
        assertEquals(frames[1], unitAt(filter, 1250, 1));
        // wraps at the loop's 500 ms
        assertEquals(frames[0], unitAt(filter, 1550, 1));
        // 1999 ms is 999 ms in, which is 499 ms into the second loop and still inside the second
        // frame, which runs from 200 to 500 ms.
        assertEquals(frames[1], unitAt(filter, 1999, 1));
    }

    @Test
    public void logoGifLoopsOnceThenHoldsItsLastFrame() {
        GlLogoFilter filter = new GlLogoFilter(context);
        // Times count from this first draw at 0, so 250 ms is past the 200 ms first frame.
        int first = unitAt(filter, 0, 1);
        int second = unitAt(filter, 250, 1);
        assertNotEquals(first, second);
        // Going back to 100 ms shows the first frame again, so the frame follows the time passed
        // in rather than advancing with each draw.
        assertEquals(first, unitAt(filter, 100, 1));
        // 5000 ms is long past the 500 ms loop, and the last frame stays. logoPoint then holds the
        // box's left and top as fractions of the frame, then the frame's size over the box's:
        // 720/165 for a box 165 px wide.
        assertEquals(second, unitAt(filter, 5000, 1));
        // 523,1192;688,1240 on the 720x1280 frame
        assertArrayEquals(new float[]{523 / 720f, 1192 / 1280f, 720 / 165f, 1280 / 48f}, GlRecorder.get("logoPoint"), 1e-5f);
    }

    @Test
    public void baseFilterLoadsImageGifAndTextLayersAndShowsThemInTheirWindows() {
        // Units follow list order: the image on unit 1, the GIF on 2 and the text on 3. wideTimes
        // and longTimes of 2 come back as the last two imagePoint values.
        ArrayList<EffectBean> beans = new ArrayList<>(Arrays.asList(
                effect("{type:'image',start:0,end:1000,source:{filename:'a.png',filepath:'a.png'},pointBean:{wideTimes:2,longTimes:2}}"),
                effect("{type:'gif',start:0,end:1000,source:{filename:'a.gif',filepath:'a.gif'},pointBean:{}}"),
                effect("{type:'font',start:500,end:1000,position:'10,20;110,70',color:'#FF0000',source:{filename:'',filepath:''},"
                        + "font:{text:'Hi',size:30},pointBean:{}}")));
        GlBaseFilter filter = new GlBaseFilter(context, beans);
        // At 0, the text layer's 500 to 1000 ms window hasn't begun.
        filter.draw(1, 0);
        assertEquals(beans.get(0).getEffectImageNum(), (int) GlRecorder.units.get(1));
        assertArrayEquals(new float[]{0, 0, 2, 2}, GlRecorder.get("imagePoint"), 0f);
        assertEquals(beans.get(1).getEffectGifList()[0], (int) GlRecorder.units.get(2));
        // the text layer's window hasn't begun: blank
        assertEquals(filter.nullImage, (int) GlRecorder.units.get(3));
        // 700 ms is 200 ms into the GIF's second loop, the start of its second frame, and inside
        // the text window, which now shows its rendered text.
        assertEquals(beans.get(1).getEffectGifList()[1], unitAt(filter, 700, 2));
        assertEquals(beans.get(2).getEffectImageNum(), (int) GlRecorder.units.get(3));
        assertNotEquals(filter.nullImage, beans.get(2).getEffectImageNum());
        // 1001 ms is past every layer's end, so unit 1 falls back to the blank texture too.
        assertEquals(filter.nullImage, unitAt(filter, 1001, 1));
    }

    @Test
    public void textFilterRendersItsTextIntoItsBoxAndRedoesItOnChange() {
        // The box is 360 by 640 starting at (100,200), half of the 720 by 1280 frame each way,
        // hence the scale of 2 and 2.
        EffectBean bean = effect("{start:0,end:1000,position:'100,200;460,840',source:{filename:'',filepath:''},font:{text:'Hi',size:30}}");
        GlColourTextFilter filter = new GlColourTextFilter(context, bean);
        int text = unitAt(filter, 0, 1);
        assertArrayEquals(new float[]{100 / 720f, 200 / 1280f, 2f, 2f}, GlRecorder.get("logoPoint"), 1e-6f);
        // Changing the text makes a new texture and writes the new text back into the bean.
        filter.setModify("Bye");
        assertNotEquals(text, unitAt(filter, 10, 1));
        assertEquals("Bye", bean.getFont().getText());
    }

    @Test
    public void factoryBuildsTheFilterEachVisualEntryNamesInLevelOrder() {
        ArrayList<FilterTypeBean> entries = gson.fromJson("["
                + "{sourceId:'SPX_SWING',start:1000,end:2000,level:1},"
                + "{sourceId:'SPX_4SPLIT',start:0,end:500,level:4},"
                + "{sourceId:'TRANSITION',level:3,object:{transition:'',tempPath:'x',startTime:100,endTime:200,duration:100}},"
                + "{sourceId:'TRANSFORMATION',level:2,object:[{imagePath:'x',startTime:5,endTime:6}]},"
                + "{sourceId:'DEFAULT',level:0}]", new TypeToken<ArrayList<FilterTypeBean>>(){}.getType());
        // Sorts by FilterTypeBean's ordering; the expected class list shows it runs from level 4
        // down to 0.
        Collections.sort(entries);
        GlFilterGroup group = new GlFilterGroup(context);
        List<Class<?>> made = new ArrayList<>();
        for (FilterTypeBean entry : entries) {
            GlFilter filter = FilterType.getGlFilter(entry, context, group);
            made.add(filter.getClass());
            // Only the swing entry's window is checked; its start and end come through as given.
            if (entry.getSourceId() == FilterType.SPX_SWING) {
                assertEquals(1000, filter.startTime);
                assertEquals(2000, filter.endTime);
            }
            if (filter instanceof GlTransitionFilter) {
                // The transition's end comes from its object's endTime, since the entry has no
                // top-level end.
                assertEquals(200, ((GlTransitionFilter) filter).getTransBean().getEndTime());
            }
        }
        // Each source id maps to its own class, and DEFAULT gives the plain GlFilter.
        assertEquals(Arrays.asList(Gl4SplitFilter.class, GlTransitionFilter.class, GlTransformationFilter.class,
                GlSwingFilter.class, GlFilter.class), made);
    }

    @Test
    public void pngOverlayDrawsTheAssetItsTypeNames() {
        GlPngFilter filter = new GlPngFilter(context, FilterType.getFilterPngByType(FilterType.PngFilter.ROSE));
        int png = unitAt(filter, 0, 1);
        assertNotEquals(0, png);
        // The sampler uniform was set to unit 1, the unit the overlay texture is bound on.
        assertEquals(1f, GlRecorder.get("pngTexture")[0], 0f);
    }

    @Test
    public void gifEffectsWithoutFramesAreLeftBlankInsteadOfCrashing() throws Exception {
        // not a GIF, and a file that isn't there
        Files.copy(new File(dir.getRoot(), "a.png").toPath(), new File(dir.getRoot(), "bad.gif").toPath());
        // A PNG renamed as a GIF yields no frames, so imagePoint stays all zero and nothing is
        // placed.
        GlImageFilter image = new GlImageFilter(context, effect("{start:0,end:1000,position:'0,0;720,1280',source:{filename:'bad.gif',filepath:'bad.gif'}}"));
        image.draw(1, 0);
        assertArrayEquals(new float[]{0, 0, 0, 0}, GlRecorder.get("imagePoint"), 0f);
        // One bad GIF and one missing file: both units get the blank texture instead of the filter
        // throwing.
        GlBaseFilter base = new GlBaseFilter(context, new ArrayList<>(Arrays.asList(
                effect("{type:'gif',start:0,end:1000,source:{filename:'bad.gif',filepath:'bad.gif'},pointBean:{}}"),
                effect("{type:'gif',start:0,end:1000,source:{filename:'no.gif',filepath:'no.gif'},pointBean:{}}"))));
        int first = unitAt(base, 0, 1);
        assertEquals(base.nullImage, first);
        assertEquals(base.nullImage, (int) GlRecorder.units.get(2));
    }

    @Test
    public void baseFilterLoadsTheEffectsAfterATransition() {
        // The transition entry loads nothing, yet the image after it still gets its texture, on
        // unit 2.
        ArrayList<EffectBean> beans = new ArrayList<>(Arrays.asList(effect("{type:'trans',start:0,end:1000}"),
                effect("{type:'image',start:0,end:1000,source:{filename:'a.png',filepath:'a.png'},pointBean:{}}")));
        int image = unitAt(new GlBaseFilter(context, beans), 0, 2);
        assertNotEquals(0, image);
        assertEquals(beans.get(1).getEffectImageNum(), image);
    }

    @Test
    public void imageFilterDrawsAnImageOfAnotherTypeInItsBox() throws Exception {
        // The file has a JPEG name but PNG content; the image still loads, and its 360 by 640 box
        // gives a scale of 2 and 2.
        Files.copy(new File(dir.getRoot(), "a.png").toPath(), new File(dir.getRoot(), "a.jpg").toPath());
        EffectBean bean = effect("{start:0,end:1000,position:'0,0;360,640',source:{filename:'a.jpg',filepath:'a.jpg'}}");
        int image = unitAt(new GlImageFilter(context, bean), 0, 1);
        assertEquals(bean.getEffectImageNum(), image);
        assertArrayEquals(new float[]{0, 0, 2, 2}, GlRecorder.get("imagePoint"), 0f);
    }

    @Test
    public void logoFilterMadeWithItsOwnShadersDrawsTheLogo() {
        // Built with explicit default shaders, the logo filter still binds a real texture.
        GlLogoFilter filter = new GlLogoFilter(context, GlFilter.DEFAULT_VERTEX_SHADER, GlFilter.DEFAULT_FRAGMENT_SHADER);
        assertNotEquals(0, unitAt(filter, 0, 1));
    }
}
