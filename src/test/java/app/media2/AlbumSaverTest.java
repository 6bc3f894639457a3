/*
 * Checks that a failed save on the AlbumSaver from getInstance does not make a later save with a
 * real file fail too.
 */
package app.media2;

import android.app.Application;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stub.mediastore.MediaStoreProvider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumSaverTest {

    @Test
    public void aSaveAfterAFailedOneReportsSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a stub provider under the MediaStore authority, so saving has a provider to
        // insert into during the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AlbumSaver saver = AlbumSaver.getInstance(app);
        saver.setSource(new File(app.getCacheDir(), "missing.mp4").getPath(), 1000, null, "video_0");
        // The source file was never written, so this save must fail.
        assertFalse(saver.save());

        File video = new File(app.getCacheDir(), "video.mp4");
        // Three bytes are enough; nothing checks the content.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        saver.setSource(video.getPath(), 1000, null, "video_0");
        assertTrue(saver.save());
    }
}
