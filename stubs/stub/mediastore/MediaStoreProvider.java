// Stand-in for the device's media store (Robolectric has none): a content provider for
// MediaStore.AUTHORITY that lists the photos found in the device's shared storage
// (Environment.getExternalStorageDirectory(), apps' own folders left out) and takes inserted
// videos (a row, a file for its bytes, updates such as clearing IS_PENDING). The start and the
// tests register it.
package stub.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the media store in memory. Scanning shared storage gives each photo path a lasting id,
 * drawn from the same counter that numbers inserted video rows. Queries, file opening and updates
 * then find a row by the uri's last numeric segment.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] IMAGE_COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    private final Map<String, Long> imageIds = new HashMap<>();
    private final Map<Long, File> images = new HashMap<>();
    private final Map<Long, ContentValues> videos = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private static boolean isVideo(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    private static long idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        return last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static String mimeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        return null;
    }

    private synchronized void scan(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                // apps' own folders are left out, as on a device
                if (!file.getPath().equals(new File(Environment.getExternalStorageDirectory(), "Android").getPath())) {
                    scan(file, found);
                }
            } else if (mimeOf(file.getName()) != null) {
                Long id = imageIds.get(file.getPath());
                if (id == null) {
                    id = nextId++;
                    imageIds.put(file.getPath(), id);
                    images.put(id, file);
                }
                found.add(file);
            }
        }
    }

    /**
     * Photos: the rows whose MIME type is among the selection's arguments (all when none are
     * given), newest first when the order asks for DESC. Videos: the inserted rows.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isVideo(uri)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.IS_PENDING, MediaStore.Video.Media.DATA});
            for (Map.Entry<Long, ContentValues> entry : videos.entrySet()) {
                ContentValues row = entry.getValue();
                cursor.addRow(new Object[]{entry.getKey(), row.get(MediaStore.Video.Media.DISPLAY_NAME),
                        row.get(MediaStore.Video.Media.MIME_TYPE), row.get(MediaStore.Video.Media.IS_PENDING), videoFile(entry.getKey()).getPath()});
            }
            return cursor;
        }
        List<File> found = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), found);
        List<String> mimes = selectionArgs == null ? null : Arrays.asList(selectionArgs);
        // The selection string is not parsed here; each selection argument is taken as a MIME
        // type, whereas the platform's provider applies the selection as a filter.
        found.removeIf(file -> mimes != null && !mimes.contains(mimeOf(file.getName())));
        if (sortOrder != null && sortOrder.contains("DESC")) {
            found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        MatrixCursor cursor = new MatrixCursor(IMAGE_COLUMNS);
        for (File file : found) {
            cursor.addRow(new Object[]{imageIds.get(file.getPath()), file.getPath(), file.getName(), file.length(),
                    mimeOf(file.getName()), file.lastModified() / 1000, file.getParentFile().getName()});
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        if (isVideo(uri)) return "video/mp4";
        File file = images.get(idOf(uri));
        return file == null ? null : mimeOf(file.getName());
    }

    private File videoFile(long id) {
        File dir = new File(getContext().getFilesDir(), "media-store");
        dir.mkdirs();
        return new File(dir, "video_" + id + ".mp4");
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Only video uris take rows here, while the platform's media store also accepts inserted
        // images.
        if (!isVideo(uri)) return null;
        long id = nextId++;
        videos.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = videos.get(idOf(uri));
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, unlike the platform's media store, which removes
        // the matching rows.
        return 0;
    }

    /** A photo opens for reading; an inserted video's file opens in the asked mode. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = idOf(uri);
        File file = isVideo(uri) ? (videos.containsKey(id) ? videoFile(id) : null) : images.get(id);
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, isVideo(uri) ? ParcelFileDescriptor.parseMode(mode) : ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
