package com.obvevex.model.mini;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvevex.model.mini.activity.MainActivity;
import com.obvevex.model.mini.activity.MainActivityTest;
import com.wedding.e1464.t3vmstudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import app.media2.TestPhotos;
import formwork.TemplateServer;
import stub.mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, with Robolectric as its host (not a test, left out of the test
 * run): starts the template server stand-in, points the app at it, launches the home screen, lets
 * the template load, saves a screenshot to target/home-screen.png and prints what the screen
 * shows. Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The package name is passed as the server's sign key, matching TemplateServerRule.
        TemplateServer server = TemplateServerRule.start(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Template server stand-in: " + server.baseUrl());
        File photos = Environment.getExternalStorageDirectory();
        TestPhotos.write(new File(photos, "DCIM/Camera"), "portrait.png", true);
        TestPhotos.write(new File(photos, "Pictures/Trips"), "sea.png", false);
        // The app's MediaStore queries are answered from the two photos written above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the device's running task, with the home screen on top (MediaUtils.isActivityOnTop reads it)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView likes = activity.findViewById(R.id.main_love_text);
            // Waits up to 10 s for the template to load (likes no longer "0") or fail (a toast).
            // Idling runs what background threads posted, and the sleep gives those threads time
            // to post.
            long end = System.currentTimeMillis() + 10000;
            while (likes.getText().toString().equals("0") && ShadowToast.getTextOfLatestToast() == null
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Moves the clock 1 s on so delayed posts run before the screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // the device's player has the preview ready, and a tap on it pauses it: the play icon shows
            VideoView video = activity.findViewById(R.id.main_video);
            MainActivityTest.prepare(activity);
            video.start(); // Robolectric's VideoView doesn't see the player that onPrepared starts
            MainActivityTest.touch(video);

            View screen = activity.getWindow().getDecorView();
            // The w360dp-h640dp-xhdpi qualifiers give a 720x1280 px decor view.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // into the build folder (target/ by default), where the build put the resources
            Properties build = new Properties();
            // Properties.load throws if this resource is absent, since the stream is then null.
            build.load(AppLauncher.class.getResourceAsStream("/com/android/tools/test_config.properties"));
            // The screenshot is written next to the resource file the config names.
            File file = new File(new File(build.getProperty("android_resource_apk")).getParentFile(), "home-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Home screen (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + file.getAbsolutePath() + ")");
            System.out.println("  title:  " + text(activity, R.id.main_title));
            System.out.println("  likes:  " + text(activity, R.id.main_love_text));
            System.out.println("  shares: " + text(activity, R.id.main_share_text));
            System.out.println("  text:   " + text(activity, R.id.main_create_text));
            System.out.println("  video:  " + shadowOf(video).getVideoURIString() + (video.isPlaying() ? ", playing" : ", paused"));
            System.out.println("  buttons: " + text(activity, R.id.main_btn_shape) + " | " + text(activity, R.id.main_btn_use));
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  toast:  " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Stops the server whatever happens above, so its port is released.
            server.stop();
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
