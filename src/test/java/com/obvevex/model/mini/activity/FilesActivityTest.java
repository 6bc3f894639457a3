package com.obvevex.model.mini.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListPopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvevex.model.mini.TemplateServerRule;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.TemplateBean;
import com.video.app.common.dialog.LoadingDialog;
import com.wedding.e1464.t3vmstudio.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import app.media2.FileUtils2;
import app.media2.MediaUtils;
import app.media2.TestPhotos;
import common.feature.media.app.dialog.ConfirmDialog;
import formwork.TemplateServer;
import formwork.TemplateZip;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import stub.mediastore.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static com.obvevex.model.mini.TemplateServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesActivityTest {
    /**
     * Grid positions of the three photos, which are listed newest first by the modified times set
     * in setUp.
     */
    private static final int FACE = 0, PLAIN = 1, SEA = 2;

    @Rule
    public TemplateServerRule rule = new TemplateServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FilesActivity activity;
    private ActivityController<FilesActivity> controller;

    @Before
    public void setUp() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // newest first: the face, the plain photo, the sea
        TestPhotos.write(new File(storage, "DCIM/Camera"), "face.png", true).setLastModified(3000000);
        TestPhotos.write(new File(storage, "DCIM/Camera"), "plain.png", false).setLastModified(2000000);
        TestPhotos.write(new File(storage, "Pictures/Trips"), "sea.png", false).setLastModified(1000000);
        // Registers the MediaStore stub so the gallery query sees the photos just written.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Empties the folder the template zip is downloaded to, so each test downloads again
        // unless it places a zip there itself.
        FileUtils2.deleteRecursively(new File(FileUtils2.getDirectory(RuntimeEnvironment.getApplication(), 5)));
        // The unpacked template files go into this folder, which is created up front.
        AppConfig.storageDir = FileUtils2.getDirectory(RuntimeEnvironment.getApplication(), 4) + "edit";
        new File(AppConfig.storageDir).mkdirs();
    }

    /** Template 1464 as the detail gives it, its zip at the given path of the server, with holders if given. */
    private static TemplateBean template(TemplateServer server, String zipPath, JsonArray holders) throws Exception {
        // Reads the template detail from the stub data, then points its zip URL at the given
        // server and path.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/formwork/1464.json").toPath()))).getAsJsonObject();
        json.addProperty("epUrl", server.baseUrl() + zipPath);
        if (holders != null) json.add("fastHolder", holders);
        return new Gson().fromJson(json, TemplateBean.class);
    }

    /** Opens the picker as the home screen does, and waits for the gallery. */
    private FilesActivity launch(TemplateBean template) {
        // Clears the media caches and applies the template before the activity starts, so an
        // earlier test's state doesn't carry over.
        MediaUtils.clearCaches();
        MediaUtils.applyTemplate(template);
        controller = Robolectric.buildActivity(FilesActivity.class, new Intent().putExtra("templateBean", template)).setup();
        activity = controller.get();
        // The gallery fills asynchronously, so tests act only once it has items.
        waitUntil(() -> grid().getAdapter() != null && grid().getAdapter().getItemCount() > 0);
        return activity;
    }

    private FilesActivity launch() throws Exception {
        return launch(template(rule.server, "/template/1464.zip", null));
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.files_grid);
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // A layout pass at 1080 by 1920 makes the list bind its holders; a list never laid out has
        // none for findViewHolderForAdapterPosition to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private void pick(int position) {
        holder(grid(), position).itemView.performClick();
        // Runs the work the click posted before the test checks its result.
        shadowOf(getMainLooper()).idle();
    }

    private void removeSlot(int slot) {
        // Clicks the delete button inside a slot of the selected-slot list.
        holder(activity.findViewById(R.id.files_recyclerview), slot).itemView.findViewById(R.id.selected_delete).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private boolean marked(int position) {
        return holder(grid(), position).itemView.findViewById(R.id.gallery_mark).getVisibility() == View.VISIBLE;
    }

    private void next() {
        View next = activity.findViewById(R.id.files_next);
        // next gets a down and an up touch event at (0,0) rather than a click.
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private Intent waitForMerge() {
        // peek doesn't consume the intent, so the one waited for is still there to return.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void galleryListsAllPhotosAndTheSpinnerSwitchesFolders() throws Exception {
        launch();
        // All three photos appear under the all-folders entry.
        assertEquals(3, grid().getAdapter().getItemCount());
        activity.findViewById(R.id.files_spinner).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // The all-folders entry comes first, then one entry per folder; Trips is the third.
        assertEquals(3, popup.getListView().getCount());
        assertEquals(string(R.string.files_all), popup.getListView().getItemAtPosition(0));
        assertEquals("Trips", popup.getListView().getItemAtPosition(2));
        // Choosing Trips leaves only sea.png, and AppConfig.mediaGroups keys the photos by folder
        // name.
        popup.getListView().performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, grid().getAdapter().getItemCount());
        assertTrue(AppConfig.mediaGroups.get("Trips").get(0).getPath().endsWith("sea.png"));
    }

    @Test
    public void faceSlotRefusesAPhotoWithoutFaceAndTakesOneWithIt() throws Exception {
        launch();
        // The first slot wants a face, so the plain photo is refused with a toast and nothing is
        // selected or marked.
        pick(PLAIN);
        assertEquals(string(R.string.noFace_title), toast());
        assertTrue(AppConfig.selectedSources.isEmpty());
        assertFalse(marked(PLAIN));

        pick(FACE);
        // selectedSources is keyed by slot, so slot 0 now holds the face photo.
        assertTrue(AppConfig.selectedSources.get(0).getPath().endsWith("face.png"));
        assertTrue(marked(FACE));
    }

    @Test
    public void picksMoveOnAndRemovingFreesTheSlotKeepingTheMarkWhileUsed() throws Exception {
        launch();
        pick(FACE);
        pick(FACE); // the plain slot takes any photo, this one too
        // Both slots are filled, so a third pick finds none free and toasts.
        assertEquals(2, AppConfig.selectedSources.size());
        pick(SEA);
        assertEquals(string(R.string.files_click_finish), toast());

        // Removing slot 0 drops its key, but the photo stays marked while slot 1 still uses it,
        // and the current slot goes back to 0.
        removeSlot(0);
        assertFalse(AppConfig.selectedSources.containsKey(0));
        assertTrue("slot 1 still uses the photo", marked(FACE));
        assertEquals(0, activity.currentIndex);
        removeSlot(1);
        // With slot 1 removed too, nothing is selected and the mark clears.
        assertTrue(AppConfig.selectedSources.isEmpty());
        assertFalse(marked(FACE));

        // New picks refill slot 0 and then slot 1, so sea.png lands in slot 1.
        pick(FACE);
        pick(SEA);
        assertTrue(AppConfig.selectedSources.get(1).getPath().endsWith("sea.png"));
    }

    @Test
    public void nextWithASlotEmptyToasts() throws Exception {
        launch();
        pick(FACE);
        // With slot 1 still empty, next toasts and starts nothing.
        next();
        assertEquals(string(R.string.files_choose_fail), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backWithPicksAsksFirst() throws Exception {
        launch();
        pick(FACE);
        // With a pick made, back shows a ConfirmDialog instead of finishing; abort then finishes
        // the activity.
        activity.findViewById(R.id.files_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.confirm_abort).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theZipDownloadsUnpacksWithItsKeyAndItsConfigIsRead() throws Exception {
        launch();
        File storage = new File(AppConfig.storageDir);
        // The download and unpack run in the background, so the test waits until visual.json has
        // been unpacked.
        waitUntil(() -> new File(storage, "visual.json").isFile());
        // The config names res_1464 as the resource folder, and the downloaded zip stays in the
        // download folder.
        assertEquals("res_1464", AppConfig.resourceDir);
        for (String name : new String[]{"config.json", "settings.json", "screening.json", "background.mp4"}) {
            assertTrue(name, new File(storage, name).isFile());
        }
        assertTrue(new File(FileUtils2.getDirectory(activity, 5), "1464.zip").isFile());
    }

    @Test
    public void aFailedDownloadWithNextAsksToRetryAndRetryDownloadsAgain() throws Exception {
        // a server whose template 1464 has no zip yet
        File data = folder.newFolder();
        // Only the detail is copied, so the request for the zip fails.
        Files.copy(new File("stubs/formwork/1464.json").toPath(), new File(data, "1464.json").toPath());
        // A second server signing with the package name, as TemplateServerRule.start does.
        TemplateServer server = new TemplateServer(data, activityPackage()).start();
        try {
            launch(template(server, "/template/1464.zip", null));
            pick(FACE);
            pick(PLAIN);
            // With both slots filled, next finds that the download failed and asks to retry.
            next();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());

            // The template folder now exists on the server, so continue downloads again and opens
            // the merge screen.
            FileUtils2.copyDirectory("stubs/formwork/1464", new File(data, "1464").getPath(), true);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_continue).performClick();
            assertEquals(MergeActivity.class.getName(), waitForMerge().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aZipWithAnotherPasswordIsReportedAsFailedAndNextAsksToRetry() throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        // A zip placed where the download goes, AES-encrypted with a password other than the
        // template's key.
        File zip = new File(FileUtils2.getDirectory(RuntimeEnvironment.getApplication(), 5), "1464.zip");
        new ZipFile(zip, "another".toCharArray()).addFolder(new File("stubs/formwork/1464"), parameters);
        launch();
        pick(FACE);
        pick(PLAIN);
        next();
        // The unpack fails, and next again asks to retry.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String activityPackage() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    @Test
    public void nextWithTheTemplateReadyWritesEachSlotsImageByKindAndOpensMerge() throws Exception {
        JsonArray holders = new JsonArray();
        // Each row holds width, height, isface, onface and ishair: slot 0 is a face, 1 is plain, 2
        // is hair and 3 is placed on a face.
        String[][] slots = {{"360", "360", "1", "0", "0"}, {"720", "480", "0", "0", "0"}, {"300", "400", "0", "0", "1"}, {"200", "200", "0", "1", "0"}};
        for (int i = 0; i < slots.length; i++) {
            JsonObject holder = new JsonObject();
            holder.addProperty("p", "img_" + i + ".png");
            holder.addProperty("w", slots[i][0]);
            holder.addProperty("h", slots[i][1]);
            holder.addProperty("replaceable", "1");
            holder.addProperty("isface", slots[i][2]);
            holder.addProperty("onface", slots[i][3]);
            holder.addProperty("ishair", slots[i][4]);
            holders.add(holder);
        }
        launch(template(rule.server, "/template/1464.zip", holders));
        // Waits for the unpack, so next goes straight to writing the slot images.
        waitUntil(() -> new File(AppConfig.storageDir, "config.json").isFile());
        // Every slot gets the face photo.
        for (int i = 0; i < 4; i++) pick(FACE);
        next();
        assertEquals(MergeActivity.class.getName(), waitForMerge().getComponent().getClassName());

        // Each slot's image is written at its holder's width and height, and the face image is
        // opaque at its centre.
        Bitmap face = slotImage(0, 360, 360);
        assertEquals(Color.alpha(face.getPixel(180, 180)), 255);
        slotImage(1, 720, 480);
        // The hair image keeps the face opaque mid-image but is transparent at row 398 of 400.
        Bitmap hair = slotImage(2, 300, 400);
        assertEquals("the face stays", 255, Color.alpha(hair.getPixel(150, 200)));
        assertEquals("the bottom fades out", 0, Color.alpha(hair.getPixel(150, 398)));
        // The on-face image is opaque at its centre and transparent near its corner.
        Bitmap onFace = slotImage(3, 200, 200);
        assertEquals(255, Color.alpha(onFace.getPixel(100, 100)));
        assertEquals(0, Color.alpha(onFace.getPixel(2, 2)));
    }

    private static Bitmap slotImage(int slot, int width, int height) {
        // Reads img_<slot>.png from the storage folder, and the caller's width and height are
        // checked against it.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(AppConfig.storageDir, "img_" + slot + ".png").getPath());
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        return bitmap;
    }

    /** Serves the template zip at /slow/ once release counts down; sent counts each answer. */
    private void slowRoute(CountDownLatch release, CountDownLatch sent) {
        // The zip handler over the stub data, which is served only after release.
        TemplateZip zip = new TemplateZip(new File("stubs/formwork"));
        rule.server.addRoute("/slow/", exchange -> {
            try {
                // Blocks the server's handler thread until the test releases it, then serves the
                // zip as usual.
                release.await();
                zip.handle(exchange);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } finally {
                // Counted down whatever happens, so a test waiting on sent doesn't hang when an
                // answer fails.
                sent.countDown();
            }
        });
    }

    @Test
    public void aDownloadPausedWithTheScreenGoesOnWhenItResumes() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        slowRoute(release, new CountDownLatch(1));
        launch(template(rule.server, "/slow/1464.zip", null));
        // Pauses and resumes while the response is held; after release, the unpack still finishes.
        controller.pause();
        controller.resume();
        release.countDown();
        waitUntil(() -> new File(AppConfig.storageDir, "config.json").isFile());
    }

    @Test
    public void cancellingTheLoadingDialogDropsALateResultAndNextStartsAgain() throws Exception {
        CountDownLatch release = new CountDownLatch(1), sent = new CountDownLatch(1);
        slowRoute(release, sent);
        launch(template(rule.server, "/slow/1464.zip", null));
        pick(FACE);
        pick(PLAIN);
        next();
        Dialog loading = ShadowDialog.getLatestDialog();
        // next waits on the held download behind a LoadingDialog, and back cancels it.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        loading.onBackPressed();
        assertFalse(loading.isShowing());

        release.countDown();
        // Waits until the server has answered, so the late result has reached the app.
        sent.await();
        // unpacked, the template would be in the folder well within this time
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Keeps idling for 3 s, checking each time that the cancelled download has written
            // nothing.
            shadowOf(getMainLooper()).idle();
            assertFalse(new File(AppConfig.storageDir, "config.json").exists());
        }
        // No merge screen has been started either.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fresh next downloads again; release is already open, so the zip comes at once.
        next();
        assertEquals(MergeActivity.class.getName(), waitForMerge().getComponent().getClassName());
    }
}
