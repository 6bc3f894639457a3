/*
 * Robolectric tests, run with native graphics, for the screen that renders a template into a
 * video, saves it and offers it for sharing. `setUp` rebuilds the template folder the way the
 * picker leaves it, serves MediaStore from a stub provider and reports this screen as the top
 * task. `render` then advances both the real and the emulated clock until the share group appears,
 * collecting the progress label at each step. A GLES20 shadow records every uniform name the
 * filters look up, so tests can tell which filters took part in the render.
 */
package com.obvevex.model.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvevex.model.mini.TemplateServerRule.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvevex.model.mini.base.AppConfig;
import com.wedding.e1464.t3vmstudio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.media2.FileUtils2;
import drawable.bitmap.AnimationPlayer;
import stub.mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MergeActivityTest.UniformNames.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergeActivityTest {
    /**
     * Relative path, resolved against the test's working directory.
     */
    private static final File TEMPLATE = new File("stubs/formwork/1464");

    /** Records the uniforms that the filters look up as they are set up. */
    @Implements(android.opengl.GLES20.class)
    public static class UniformNames extends ShadowGLES20 {
        /**
         * Static, so it persists between tests and is cleared in `setUp`; it is synchronized so
         * adds are safe from whichever thread makes the GL calls.
         */
        static final Set<String> names = Collections.synchronizedSet(new HashSet<>());

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            names.add(name);
            // Every lookup succeeds with location 1, so no filter ever sees the -1 "not found"
            // value.
            return 1;
        }
    }

    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        UniformNames.names.clear();
        // the template folder as the picker leaves it: the resources, visual.json, the slot images
        File storage = new File(app.getExternalCacheDir(), "drafts/temp/1");
        storage.mkdirs();
        // `listFiles` returns null if the folder is missing, which would make this loop throw.
        for (File file : new File(TEMPLATE, "res_1464").listFiles()) {
            Files.copy(file.toPath(), new File(storage, file.getName()).toPath());
        }
        Files.copy(new File(TEMPLATE, "visual.json").toPath(), new File(storage, "visual.json").toPath());
        // The slot images have different widths, 360 and 720, so the test can check which slot
        // received which image.
        saveImage(new File(storage, "img_0.png"), 360, 360);
        saveImage(new File(storage, "img_1.png"), 720, 480);
        // Points the screen at the prepared folder; the rendering tests read their template from
        // here.
        AppConfig.storageDir = storage.getPath();
        // Serves MediaStore's authority from the stub provider, so the saved video can be
        // inserted, read back and queried.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the device's running task, with this screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MergeActivity.class);
        // Any lookup of the running tasks reports this screen in front.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private static void saveImage(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An opaque fill; for PNG the quality argument of `compress` is ignored, since the format
        // is lossless.
        bitmap.eraseColor(0xFFCC8866);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the screen and runs the clock until the result shows; the labels seen are kept. */
    private MergeActivity render(MergeActivity activity, List<String> labels) throws InterruptedException {
        TextView label = activity.findViewById(R.id.render_progress);
        View shareGroup = activity.findViewById(R.id.shape_group);
        // Caps the wait at 60 s of real time; each pass sleeps 5 ms so background work can
        // progress and advances the main looper by 50 ms, so a render that never finishes fails
        // the assertion below.
        long end = System.currentTimeMillis() + 60000;
        while (shareGroup.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            labels.add(label.getText().toString());
        }
        assertEquals(View.VISIBLE, shareGroup.getVisibility());
        return activity;
    }

    private MergeActivity render() throws InterruptedException {
        return render(start(), new ArrayList<>());
    }

    private static MergeActivity start() {
        return Robolectric.buildActivity(MergeActivity.class).setup().get();
    }

    private static byte[] read(InputStream in) throws IOException {
        // Closes the given stream once its bytes are read.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static void tap(View view) {
        // Unlike `touch` in the other test class, this does not idle the looper after the touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void rendersTheChainWithAClimbingProgressLabel() throws Exception {
        List<String> labels = new ArrayList<>();
        render(start(), labels);
        // Lottie (with each slot's image), the swing and soul-out filters of visual.json, the
        // PNG overlay of screening.json and the logo
        assertTrue(UniformNames.names.containsAll(List.of("lottieTexture", "progress", "scale", "pngTexture", "logoTexture")));
        assertEquals(360, AnimationPlayer.getInstance().getComposition().getImages().get("image_0").getBitmap().getWidth());
        assertEquals(720, AnimationPlayer.getInstance().getComposition().getImages().get("image_1").getBitmap().getWidth());
        double last = 0;
        for (String text : labels) {
            // Strips the percent sign, so "42.5%" parses as 42.5.
            double value = Double.parseDouble(text.replace("%", ""));
            assertTrue(text, value >= last);
            last = value;
        }
        // More than three readings other than "0.0%" shows the progress moved through several
        // steps rather than jumping straight to the end.
        assertTrue(labels.stream().filter(text -> !text.equals("0.0%")).count() > 3);
        assertEquals("100.0%", labels.get(labels.size() - 1));
    }

    @Test
    public void showsSavesAndClearsTheDownloadFolder() throws Exception {
        File downloads = new File(FileUtils2.getDirectory(app, 5));
        new File(downloads, "1464.zip").createNewFile();
        new File(downloads, "res_1464").mkdirs();
        new File(downloads, "config.v1.json").createNewFile();
        MergeActivity activity = render();

        VideoView video = activity.findViewById(R.id.merge_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.render_group).getVisibility());
        assertEquals(app.getString(R.string.video_finish), ShadowToast.getTextOfLatestToast());
        // the video plays from its row in the album, with the output's bytes and no longer pending
        Uri saved = Uri.parse(shadowOf(video).getVideoURIString());
        assertEquals(MediaStore.AUTHORITY, saved.getAuthority());
        // The saved video is expected to be byte for byte the template's background.mp4.
        byte[] output = Files.readAllBytes(new File(TEMPLATE, "res_1464/background.mp4").toPath());
        assertArrayEquals(output, read(app.getContentResolver().openInputStream(saved)));
        try (Cursor row = app.getContentResolver().query(saved, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // An IS_PENDING of 0 shows the row was released once its bytes were written.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Video.Media.IS_PENDING)));
        }
        assertArrayEquals(new String[]{"1464.zip"}, downloads.list());
    }

    @Test
    public void sharesTheOutputThroughTheFileProviderAgainOnReturn() throws Exception {
        MergeActivity activity = render();
        View share = activity.findViewById(R.id.merge_shape);
        tap(share);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        byte[] output = Files.readAllBytes(new File(TEMPLATE, "res_1464/background.mp4").toPath());
        assertArrayEquals(output, read(app.getContentResolver().openInputStream(stream)));

        // held until the chooser returns
        tap(share);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        tap(share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void moreOpensTheMoreAppsLink() throws Exception {
        MergeActivity activity = render();
        tap(activity.findViewById(R.id.merge_more));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video-links.example", intent.getData().getHost());
        assertEquals("https://www.google.com?id=-1", intent.getData().getQueryParameter("link"));
        assertEquals("com.example.moreapps", intent.getData().getQueryParameter("apn"));
    }

    @Test
    public void backIsHeldDuringTheRenderAndReturnsHomeAfterIt() throws Exception {
        MergeActivity activity = start();
        // During the render the back key is consumed, returning true, and neither starts anything
        // nor finishes the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        render(activity, new ArrayList<>());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // After the render, back returns to MainActivity, and `assertEquals` on the flags demands
        // exactly FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @Test
    public void theBackButtonDuringTheRenderStopsItsTimer() throws Exception {
        MergeActivity activity = start();
        TextView label = activity.findViewById(R.id.render_progress);
        // Waits for the label to move off 0.0% so the back button is pressed mid-render.
        waitUntil(() -> !label.getText().toString().equals("0.0%"));
        activity.findViewById(R.id.merge_back).performClick();
        assertTrue(activity.isFinishing());
        String text = label.getText().toString();
        // Two more seconds of clock must leave the label unchanged, showing the timer stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(text, label.getText().toString());
    }

    @Test
    public void showsOnlyTheCoverWithoutConfig() {
        // Removes the config copied in `setUp`, so the render has nothing to run.
        new File(AppConfig.storageDir, "config.json").delete();
        MergeActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(R.mipmap.cover, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.render_img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.merge_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shape_group).getVisibility());
        assertEquals("0.0%", ((TextView) activity.findViewById(R.id.render_progress)).getText().toString());
        // The folder behind `getDirectory(app, 7)` must stay empty when nothing was rendered.
        assertEquals(0, new File(FileUtils2.getDirectory(app, 7)).list().length);
    }
}
