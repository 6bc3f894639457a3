/*
 * Robolectric tests that drive the template detail screen against the local template server the
 * rule provides, checking what it shows, what it starts and what it logs. Each test launches the
 * screen through `launch` or, when counts matter, through `launchLoaded`, which waits for the
 * server's data to appear. Touches, results and player callbacks are fed in by hand, and the main
 * looper is idled or advanced so that posted work runs before the assertions. Server-side like and
 * share counts are polled through `rule.server`, and analytics events are read back from the log
 * under tag "FA".
 */
package com.obvevex.model.mini.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.obvevex.model.mini.TemplateServerRule;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.TemplateBean;
import com.video.app.common.dialog.PromptDialog;
import com.wedding.e1464.t3vmstudio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.media2.MediaUtils;
import formwork.TemplateServer;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static com.obvevex.model.mini.TemplateServerRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two storage permissions, in the order the screen must request them, since
     * `assertArrayEquals` compares position by position.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The deep link expected as the "link" query parameter of every link the screen opens.
     */
    private static final String LINK = "https://www.google.com?id=1464";

    /**
     * Supplies the template server; its `server` field reports the like and share counts the
     * screen has sent.
     */
    @Rule
    public TemplateServerRule rule = new TemplateServerRule();

    private static MainActivity launch() {
        // `setup()` runs the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity launchLoaded() {
        MainActivity activity = launch();
        TextView love = activity.findViewById(R.id.main_love_text);
        // The love count only reads "1.7k" once the template data has arrived; a later like turns
        // it into "1701", so the tests take the start as 1700.
        waitUntil(() -> "1.7k".contentEquals(love.getText()));
        return activity;
    }

    public static void touch(View view) {
        // Sends a full down/up pair at the origin rather than calling `performClick`, so handlers
        // that listen to touch events see it as well; idling afterwards runs whatever the touch
        // posted to the main looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Prepares a player on the video's source and hands it to the screen, as the device does. */
    public static MediaPlayer prepare(MainActivity activity) throws Exception {
        VideoView video = activity.findViewById(R.id.main_video);
        String path = shadowOf(video).getVideoURIString();
        // Registers a 1000 ms clip with no preparation delay for this path, so the `prepare()`
        // call below completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Calling the listener the screen registered on the VideoView hands it this prepared
        // player, the path a real VideoView takes once its player is ready.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return player;
    }

    private static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FA");
        // Returns the most recent "FA" message; with nothing logged under that tag, `get(-1)`
        // throws.
        return logs.get(logs.size() - 1).msg;
    }

    private static int icon(Activity activity, int id) {
        // Yields the resource id the ImageView's current drawable was built from, so tests can
        // compare it with mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewPlaysTheCopiedAsset() throws Exception {
        MainActivity activity = launch();
        File copy = new File(MediaUtils.getCacheDirectory(activity), "video.mp4");
        assertEquals(copy.getPath(), shadowOf((VideoView) activity.findViewById(R.id.main_video)).getVideoURIString());
        try (InputStream asset = activity.getAssets().open("video.mp4")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertTrue(prepare(activity).isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.main_cover).getVisibility());
        assertTrue(lastEvent().contains("name=video_prepared"));
    }

    @Test
    public void detailShowsCountsAndLikeThenUnlike() {
        MainActivity activity = launchLoaded();
        assertEquals("56", text(activity, R.id.main_share_text));
        View heart = activity.findViewById(R.id.main_love_img);
        heart.performClick();
        assertEquals("1701", text(activity, R.id.main_love_text));
        assertEquals(R.mipmap.love_red, icon(activity, R.id.main_love_img));
        // Waits for the like to reach the server before the second tap, so the last assertion sees
        // the settled server count.
        waitUntil(() -> rule.server.likes("1464") == 1701);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        heart.performClick();
        assertEquals("1700", text(activity, R.id.main_love_text));
        assertEquals(R.mipmap.love_white, icon(activity, R.id.main_love_img));
        assertEquals(1701, rule.server.likes("1464"));
    }

    @Test
    public void shareThroughTheChooserCountsOnReturn() {
        MainActivity activity = launchLoaded();
        activity.findViewById(R.id.main_share_img).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(32, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wow, so easy! I made an interesting video with just 1 click. https://videoapp.example/wQcxO5SI",
                send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("57", text(activity, R.id.main_share_text));
        waitUntil(() -> rule.server.shares("1464") == 57);
    }

    @Test
    public void muteTogglesOncePrepared() throws Exception {
        MainActivity activity = launch();
        View mute = activity.findViewById(R.id.main_silence);
        mute.performClick();
        assertEquals(R.mipmap.volume_up, icon(activity, R.id.main_silence));
        MediaPlayer player = prepare(activity);
        mute.performClick();
        assertEquals(0f, ((ShadowMediaPlayer) shadowOf(player)).getLeftVolume(), 0f);
        assertEquals(R.mipmap.volume_off, icon(activity, R.id.main_silence));
        mute.performClick();
        assertEquals(1f, ((ShadowMediaPlayer) shadowOf(player)).getLeftVolume(), 0f);
        assertEquals(R.mipmap.volume_up, icon(activity, R.id.main_silence));
    }

    @Test
    public void shareButtonOpensTheDynamicLinkAndLogsIt() {
        MainActivity activity = launch();
        touch(activity.findViewById(R.id.main_btn_shape));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri link = open.getData();
        assertTrue(link.toString().startsWith("https://videoapp.example/?"));
        assertEquals(LINK, link.getQueryParameter("link"));
        assertEquals("com.example.videoapp", link.getQueryParameter("apn"));
        String event = lastEvent();
        assertTrue(event, event.contains("name=open_app") && event.contains("source=share") && event.contains("installed=false"));
    }

    @Test
    public void useWithFunOffAsksFirstThenOpensTheLink() {
        RemoteConfigServer.set("com_wedding_e1464_t3vmstudio_fun_enabled", "false");
        MainActivity activity = launch();
        View use = activity.findViewById(R.id.main_btn_use);
        // Touches again on each poll until the prompt appears, since taps made before the remote
        // config has applied do not show it.
        waitUntil(() -> {
            touch(use);
            return ShadowDialog.getLatestDialog() instanceof PromptDialog;
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.prompt_confirm).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("link"));
        assertTrue(lastEvent().contains("source=use"));
    }

    @Test
    public void useWithFunOnAsksForStorageThenOpensFilesOrTheSettings() {
        MainActivity activity = launchLoaded();
        touch(activity.findViewById(R.id.main_btn_use));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("1464", ((TemplateBean) files.getSerializableExtra("templateBean")).getId());
        // A granted result also fills `AppConfig.videoBeans` with the template's two entries, the
        // first marked as a face, and creates the storage folder.
        assertEquals(2, AppConfig.videoBeans.size());
        assertTrue(AppConfig.videoBeans.get(0).isFace());
        assertTrue(new File(AppConfig.storageDir).isDirectory());

        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_positive).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void moreOpensTheDocumentLink() {
        MainActivity activity = launch();
        View more = activity.findViewById(R.id.main_more_btn);
        activity.findViewById(R.id.main_more).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        touch(more);
        assertEquals("https://docs.google.com/document/d/example-document", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void backTwiceWithinThreeSecondsWhileLoadingCloses() throws Exception {
        MainActivity activity = launch();
        // VideoView keeps its info listener in a private field, so reflection is the only way to
        // fire buffering-start, which is what shows the loading dialog.
        Field info = VideoView.class.getDeclaredField("mOnInfoListener");
        info.setAccessible(true);
        ((MediaPlayer.OnInfoListener) info.get(activity.findViewById(R.id.main_video)))
                .onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        loading.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(activity.getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
        loading.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        loading.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void failedLoadsShowTheirToasts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network info is saved first so it can be restored before the second launch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        TemplateServer otherKey = TemplateServerRule.start("another.app");
        try {
            launch();
            waitUntil(() -> app.getString(R.string.data_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopping the extra server in `finally` keeps it from outliving this test even when
            // the wait fails.
            otherKey.stop();
        }
    }
}
