/*
 * Copies a finished video file into the device's shared video collection and remembers where it
 * ended up. A caller sets the source with setSource, calls save, then reads getSavedUri; these
 * calls share the instance's fields, so they must come in that order and one save at a time. On
 * Android Q and later, save writes through MediaStore into a pending item that is published once
 * the bytes are copied. On older versions it copies the file into a public DCIM folder under a
 * free name and asks the media scanner to index it. The boolean result and the saved location are
 * returned separately.
 */
package app.media2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.obvevex.model.mini.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlbumSaver {

    private String filePath;
    private String folder;
    private String fileName;
    private long duration;
    private Uri savedUri;
    /** The result of the current save; save sets it back to true before each one. */
    private boolean success = true;

    /**
     * Created lazily by the first getInstance call and then kept for the life of the process.
     */
    private static AlbumSaver instance;

    private final Context context;
    private final ContentResolver resolver;

    /**
     * Keeps only the application context, so the instance never holds on to an activity.
     */
    private AlbumSaver(Context context) {
        this.context = context.getApplicationContext();
        this.resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Only the first caller's context is used; once the instance exists, later context arguments
     * are ignored.
     */
    public static AlbumSaver getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumSaver(context);
        }
        return instance;
    }

    /**
     * Finds the first free name in the type-9 folder by trying suffixes in order: for prefix
     * "clip" it tries clip.mp4, then clip1.mp4, clip2.mp4 and so on, with one recursion per name
     * that is already taken.
     */
    private String buildFileName( int count, String prefix) {
        String path = "";

        if (count == 0) {
            path = FileUtils2.getDirectory(MyApplication.appContext,
                    9) + prefix + ".mp4";
        } else {
            path = FileUtils2.getDirectory(MyApplication.appContext, 9) + prefix + count + ".mp4";
        }
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        return buildFileName(count + 1, prefix);
    }

    /**
     * Pre-Q path: the source is copied, not moved, so the original file stays where it was.
     */
    private void saveLegacy() {
        File file = new File(filePath);
        if (file.exists()) {
            String newPath = buildFileName(0, fileName);
            if (FileUtils2.copyExistingFile(filePath, newPath)) {
                // The scan broadcast asks the media scanner to index the copied file so it appears
                // in the media collection.
                MyApplication.appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newPath)));
                this.setSavedUri(Uri.fromFile(new File(newPath)));
            } else {
                // If the copy fails, the saved URI points at the source file and the save fails.
                success = false;
                setSavedUri(Uri.fromFile(file));
            }

        } else {
            success = false;
            Log.d("AlbumSaver", "file :" + filePath + " is not exists");
        }
    }

    private void saveToMediaStore() {
        FileOutputStream fos = null;
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        File file = new File(filePath);

        if (file.exists()) {
            ContentValues values = new ContentValues();
            long ts = System.currentTimeMillis();
            values.put(MediaStore.Video.Media.TITLE, fileName);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, ts);
            values.put(MediaStore.Video.Media.DATE_ADDED, ts);
            // The size is taken from the source file before any bytes are written to the new item.
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DURATION, this.duration);
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // While IS_PENDING is 1, the row is hidden from other apps, so a half-written video is
            // never visible.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri itemUri = context.getContentResolver().insert(collection, values);

            try {
                // Mode "w" opens the new item for writing, and the loop copies 1 KB chunks until
                // read returns -1.
                pfd = context.getContentResolver().openFileDescriptor(itemUri, "w");
                fos = new FileOutputStream(pfd.getFileDescriptor());
                fis = new FileInputStream(file);
                byte[] buf = new byte[1024];
                int n;
                while ( (n = fis.read(buf)) != -1) {
                    fos.write(buf,0, n);
                }
                fos.flush();
                setSavedUri(itemUri);
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
            } finally{
                // Each stream is closed in its own try, so a failure closing one does not skip
                // closing the others.
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try{
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try{
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // After an IOException the partly written item is deleted instead of shown.
            if (!success) {
                context.getContentResolver().delete(itemUri, null, null);
                return;
            }
            // Clearing the values first makes the update change only IS_PENDING, which publishes
            // the finished video.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(itemUri, values, null, null);

        } else {
            success = false;
            Log.d("AlbumSaver", "file :" + filePath + " is not exists");
        }
    }

    public Uri getSavedUri() {
        return savedUri;
    }

    /**
     * Returns whether this save succeeded; read getSavedUri afterwards for the result location.
     */
    public boolean save() {
        success = true;
        // On Q and later, scoped storage sends the save through MediaStore rather than through a
        // direct file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToMediaStore();
        } else {
            saveLegacy();
        }
        return success;
    }

    /**
     * Only stores the values; nothing is checked until save runs. On Q and later, fileName becomes
     * the MediaStore title and display name; before Q, it is the prefix for the free-name search.
     */
    public void setSource(String filePath, long duration, String folder, String fileName) {
        this.filePath = filePath;
        this.duration = duration;
        this.folder = folder;
        this.fileName = fileName;
    }

    public void setSavedUri(Uri uri) {
        this.savedUri = uri;
    }
}
