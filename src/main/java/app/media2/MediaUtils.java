/*
 * Gathers static helpers for a template-based video editor. Picked media is copied into app
 * storage and its path is recorded in the shared AppConfig maps. Face images go through
 * ImageRecognizer and BitmapCropper to become thumbnails sized to a replaceable layer, and
 * MediaStore pictures are grouped by folder. unzipAndLoad extracts a template archive in the
 * background, polls the zip4j monitor, then calls loadConfigAndNotify, which reads config.v1.json,
 * copies resources into storageDir and sends message 0x30 to the caller's Handler. applyTemplate
 * and parseConfig append layer beans to AppConfig.videoBeans, which clearCaches empties along with
 * selectedSources.
 */
package app.media2;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.obvevex.model.mini.activity.MainActivity;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;
import com.obvevex.model.mini.bean.MediaBean;
import com.obvevex.model.mini.bean.SourceBean;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.VideoBean;
import com.video.app.common.thread.ThreadUtils;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.face.Face;
import com.wedding.e1464.t3vmstudio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaUtils {
    /**
     * The literal text "null" counts as empty too, so a value that went through
     * String.valueOf(null) or a JSON "null" is treated as missing.
     */
    public static boolean isNullOrEmpty(String text) {
        return  text == null || text.equals("") || text.equals("null");
    }

    /**
     * parseConfig and applyTemplate only ever append to videoBeans, so this must run before
     * another template is loaded, or the previous template's layers stay in the list.
     */
    public static void clearCaches() {
        AppConfig.selectedSources.clear();
        AppConfig.videoBeans.clear();
    }

    /**
     * Stores, on the source bean for slot which, a path that can be opened as a plain file. On
     * Android Q and later, a file URI gives its own path and a content URI is copied into
     * AppConfig.storageDir. On older versions the given path is stored unchanged. The bean is then
     * put back into selectedSources under the same key.
     */
    public static void copyToDrafts(Uri fileUri, String path, Context context, int which) {
        // The bean is fetched before the null check; when no source exists for which, the method
        // returns and nothing is stored.
        SourceBean source = AppConfig.selectedSources.get(which);
        // This is the fallback: it stays the result when the scheme is neither file nor content,
        // or when the copy fails before file is reassigned.
        File file = new File(path);
        if (fileUri == null || source == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(fileUri.getScheme().equals("file")) {
                file = new File(fileUri.getPath());
            }else if (fileUri.getScheme().equals("content")) {
                ContentResolver contentResolver = context.getContentResolver();
                // If the resolver reports no MIME type or the type is unknown, extension is null
                // and the name ends in ".null".
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(fileUri));
                // Both terms are longs, so they are added as numbers before the string
                // concatenation. Math.round((random+1)*1000) lies between 1000 and 2000, so millis
                // 5000 plus 1420 gives the name "6420.jpg".
                String name = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000) + "." + extension;
                try {
                    InputStream is = contentResolver.openInputStream(fileUri);
                    File cache = new File(AppConfig.storageDir);
                    File copy = new File(cache,name);
                    FileOutputStream fos = new FileOutputStream(copy);
                    // android.os.FileUtils.copy exists only from API 29, which this branch already
                    // requires.
                    FileUtils.copy(is,fos);
                    // The copy becomes the result only after the whole stream is written; an
                    // IOException from opening or copying leaves the path argument in place.
                    file = copy;
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.d("TAG", "demo copyFileToDrafts: "+which+" = "+file.getAbsolutePath());
            source.setCopyPath(file.getAbsolutePath());
        }else{
            Log.d("TAG", "demo copyFileToDrafts: "+which+" == "+path);
            source.setCopyPath(path);
        }
        // Puts the same bean back under which, so the map entry reflects the new copy path.
        AppConfig.selectedSources.put(which,source);
    }


    /**
     * roundingMode is one of the BigDecimal.ROUND_* constants. valueOf starts from the double's
     * shortest decimal text, so 1.15 at scale 1 with ROUND_HALF_UP gives 1.2, where new
     * BigDecimal(1.15) would give 1.1.
     */
    public static double roundDouble(double value, int scale, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, roundingMode).doubleValue();
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates toward zero: 1.5 dp at density 2.625 is 3.9375 px and becomes 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Concatenates the package name, md5 and the value TemplateBean.FindNumCount returns for
     * MainActivity.md5(md5), then XORs every character with the length of that whole string. For a
     * 40-character string each char is XORed with 40; running the same XOR again on the output
     * restores the input, since the length does not change.
     */
    public static String buildKey(String packageName, String md5) {
        String plain = packageName + md5 + TemplateBean.FindNumCount(MainActivity.md5(md5));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            char newC = (char) (c ^ plain.length());
            sb.append(newC);
        }
        String result = sb.toString();
        return result;
    }

    /**
     * A picture decoded from path replaces the bitmap argument. With no picture at all, a blank
     * transparent canvas of the layer's size is returned, and null is returned when no face is
     * found. Otherwise the image is preprocessed and faces are detected. The image is then cropped
     * around them, faces are detected again on the crop to build a mask, pixels outside the mask
     * fade out toward the bottom, and the result is cut to the layer size.
     */
    public static Bitmap makeTransparentThumbnail(Bitmap bitmap, String path, VideoBean lottie) {
        try {
            Drawable d = Drawable.createFromPath(path);
            if (d != null) {
                // A drawable that is not a BitmapDrawable throws ClassCastException here; it is
                // caught below and the bitmap argument is kept.
                BitmapDrawable drawable = (BitmapDrawable) d;
                bitmap = drawable.getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return Bitmap.createBitmap(lottie.getLottieWidth(), lottie.getLottieHeight(), Bitmap.Config.ARGB_8888);
        }

        bitmap = ImageProcessor.preprocess(bitmap);
        Task<List<Face>> faceRecognizeResult = ImageRecognizer.recognize(bitmap);
        // getResult reads the task's value directly, so the detection must already be complete
        // when recognize returns.
        List<Face> faceResult= faceRecognizeResult.getResult();
        if (faceResult.size() > 0) {
            Bitmap thumb = BitmapCropper.cropAroundFaces(bitmap, faceResult);
            Task<List<Face>> result2 = ImageRecognizer.recognize(thumb);
            List<Face> goodResult= result2.getResult();
            // The mask comes from the second detection on the cropped image, so its face positions
            // match the thumb's coordinates.
            Bitmap mask = BitmapCropper.createMask(thumb, goodResult);
            // Java zero-fills the int array, so the padding rows past the thumb's height stay
            // fully transparent. A 200x300 thumb gives 200*330 = 66000 ints, with rows 300 to 329
            // at alpha 0.
            double plus = 1.1;
            // extra rows below the image for the faded bottom edge
            int[] pixelsOriginal = new int[thumb.getWidth() * (int) (thumb.getHeight() * plus)];
            // The loop indexes both arrays with the same i, so the mask must have the thumb's
            // width and height.
            int[] pixelsMask = new int[mask.getWidth() * mask.getHeight()];
            thumb.getPixels(pixelsOriginal, 0, thumb.getWidth(), 0, 0, thumb.getWidth(), thumb.getHeight());
            mask.getPixels(pixelsMask, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());

            // size covers only the thumb's real pixels, so the loop never reaches the transparent
            // padding rows.
            int size = thumb.getWidth() * thumb.getHeight();
            float minus = 10;
            double start = 0.8;
            double end = 0.9;
            // Pixels are placed by their linear index, so start and end mark row bands. The top
            // 80% is untouched, 80% to 90% fades, and the last 10% becomes transparent. Only
            // pixels where the mask is 0 change, so masked face pixels keep their alpha in every
            // band.
            for (int i = 0; i < size; i++) {
                if (pixelsMask[i] == 0) {
                    // With size 1000, every unmasked pixel at index 900 or more gets alpha 0 and
                    // keeps its color.
                    if (i >= size * end) {
                        int p = pixelsOriginal[i];
                        pixelsOriginal[i] = Color.argb(0, Color.red(p), Color.green(p), Color.blue(p));
                    } else if (i > size * start && i < size * end) {
                        // The factor falls linearly from 1 to 0 across the band. At i/size 0.85 it
                        // is (0.9-0.85)*10 = 0.5, so alpha 255 becomes 127.
                        double shouldMinus = ((end - (float) i / size) * minus);
                        int p = pixelsOriginal[i];
                        int alpha2 = (int) (shouldMinus * Color.alpha(p));
                        pixelsOriginal[i] = Color.argb(alpha2, Color.red(p), Color.green(p), Color.blue(p));
                    }
                }
            }
            // The height is the mask's height times 1.1, so a 200x300 mask gives a 200x330 bitmap
            // whose length matches pixelsOriginal.
            Bitmap bitmap2 = Bitmap.createBitmap(pixelsOriginal, mask.getWidth(), (int) (mask.getHeight() * plus), Bitmap.Config.ARGB_8888);
            // extractThumbnail scales and center-crops to fill exactly the layer's width and
            // height.
            return ThumbnailUtils.extractThumbnail(bitmap2, lottie.getLottieWidth(), lottie.getLottieHeight());
        }
        return null;
    }

    /**
     * Decodes path only when no bitmap is passed, and detects faces on the bitmap as given, with
     * no preprocessing. A blank canvas of the layer's size is returned when nothing can be loaded,
     * and null when no face is found. Otherwise the face region is cropped and scaled to the layer
     * size.
     */
    public static Bitmap cropFaceRegion(Context context, String path, Bitmap bitmap, VideoBean lottie) {
        try {
            if (bitmap == null) {
                Drawable d = Drawable.createFromPath(path);
                if (d != null) {
                    BitmapDrawable drawable = (BitmapDrawable) d;
                    bitmap = drawable.getBitmap();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return Bitmap.createBitmap(lottie.getLottieWidth(), lottie.getLottieHeight(), Bitmap.Config.ARGB_8888);
        }
        Task<List<Face>> faceRecognizeResult = ImageRecognizer.recognize(bitmap);
        List<Face> faceResult= faceRecognizeResult.getResult();
        if (faceResult.size() > 0) {
            Bitmap thumb = BitmapCropper.scaleTo(BitmapCropper.cropFace(bitmap,faceResult), lottie.getLottieWidth(),lottie.getLottieHeight());
             // The source is recycled only once a face has been found, so the caller must not draw
             // the passed bitmap after a non-null result. On the null path the caller still owns
             // it.
             bitmap.recycle();
            return thumb;
        }
        return null;
    }

    public static long getVideoDuration(String path) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            // Duration in milliseconds as reported by the retriever; any failure, including a
            // missing key, yields 0. The retriever is released once the duration is read.
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            return Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getCacheDirectory(Context context) {
        // When external storage is not mounted, the app-private internal cache is used instead.
        boolean hasExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File cacheDir = hasExternalStorage ? context.getExternalCacheDir() : context.getCacheDir();
        return cacheDir.getAbsolutePath();
    }

    /**
     * Uses recognizeScaled instead of recognize. The decoded bitmap serves only this check, so it
     * is recycled on both outcomes.
     */
    public static boolean hasFaceInImage(Context context, String path) {
        Bitmap bitmap = null;
        try {
            Drawable d = Drawable.createFromPath(path);
            if (d != null) {
                BitmapDrawable drawable = (BitmapDrawable) d;
                bitmap = drawable.getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return false;
        }
        Task<List<Face>> faceRecognizeResult = ImageRecognizer.recognizeScaled(bitmap);
        List<Face> faceResult= faceRecognizeResult.getResult();
        if (faceResult.size() > 0) {
            bitmap.recycle();
            return true;
        }else{
            bitmap.recycle();
            return false;
        }
    }

    /**
     * Walks every installed package and matches the name exactly, case included.
     */
    public static boolean isPackageInstalled(Context context,String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos =  packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size() ; i++) {
            String packName = packageInfos.get(i).packageName;
            if (packageName.equals(packName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前手机是否有网络
     *
     * @return 是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {

        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();

            // A null context or no active network both give false.
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Checks only the frontmost task, and the match is by substring, so "Main" also matches a
     * class named MainActivity.
     */
    public static boolean isActivityOnTop(String activityName, Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        ComponentName activity = runningTaskInfo.topActivity;
        String className = activity.getClassName();
        return className.contains(activityName);
    }

    /**
     * Truncates to one decimal with ROUND_DOWN. 12345 gives "1.2w", 1999 gives "1.9k" and 999
     * stays "999". 10000 gives "1.0w", since a double prints its trailing zero. Negative counts
     * always stay as plain digits.
     */
    public static String formatCount(long n) {
        String result = String.valueOf(n);
        if (n / 10000 >= 1) {
            result = roundDouble(n / 10000.0, 1, BigDecimal.ROUND_DOWN) + "w";
        } else if (n / 1000 >= 1) {
            result = roundDouble(n / 1000.0, 1, BigDecimal.ROUND_DOWN) + "k";
        }
        return result;
    }

    /**
     * Empty config text means it is not readable yet. On success, parseConfig runs first because
     * it sets AppConfig.resourceDir, which the copy path below needs. Resources are then copied
     * into storageDir, with visual.json if it exists, and the tag is reported. readTextFile must
     * return non-null text, since equals is called on it.
     */
    private static void loadConfigAndNotify(String dirPath,Handler handler,final String tag) {
        String s = FileUtils2.readTextFile(dirPath, "config.v1.json");
        if(!s.equals("")) {
            MediaUtils.parseConfig(s,false);

            // templateDir already ends in "/", as set by unzipAndLoad, so "/x/t/" plus "abc" gives
            // "/x/t/abc".
            FileUtils2.copyDirectory(AppConfig.templateDir+ AppConfig.resourceDir, AppConfig.storageDir,false);
            if(new File(AppConfig.templateDir+"visual.json").exists()) {
                FileUtils2.copyFile(AppConfig.templateDir+"visual.json",AppConfig.storageDir+"/visual.json");
            }

            Message message = new Message();
            // Message 0x30 carries the tag as obj and arg1 0 to signal the template is ready.
            message.what = 0x30;
            message.obj = tag;
            message.arg1 = 0;
            handler.sendMessage(message);
        }else{
            // config not readable yet, try again later
            final int dTime = 500;
            // Each retry reschedules itself the same way, so polling goes on every 500 ms until
            // the file yields text.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadConfigAndNotify(dirPath, handler, tag);
                }
            }, dTime);
        }
    }

    /**
     * Sets AppConfig.resourceDir from compatibles.cpiResources before anything else, because the
     * assets.json path is built from it. With isWithMd5, one VideoBean is appended for each asset
     * whose replaceable value is 1 or true. Any JSON error is only logged and stops parsing; beans
     * added before it stay in the list.
     */
    public static void parseConfig(String s, boolean isWithMd5) {
        try {
            JSONObject object = new JSONObject(s);
            JSONObject compatibles = object.getJSONObject("compatibles");
            String md5 = compatibles.getString("cpiResources");
            AppConfig.resourceDir= md5;
            if(isWithMd5) {
                String assets = FileUtils2.readTextFile(AppConfig.templateDir+ AppConfig.resourceDir, "assets.json");
                JSONObject assetsObject = new JSONObject(assets);
                JSONArray layers = assetsObject.getJSONArray("assets");
                for (int j = 0; j < layers.length(); j++) {
                    JSONObject assetObject = layers.getJSONObject(j);
                    // String.valueOf accepts a JSON number or boolean, so both 1 and true count as
                    // replaceable. A missing key throws and ends the whole loop.
                    String value = String.valueOf(assetObject.get("replaceable"));
                    if (value.equals("1") || value.equals("true")) {
                        VideoBean bean = new VideoBean();
                        bean.setLottiePath(assetObject.getString("p"));
                        bean.setLottieWidth(assetObject.getInt("w"));
                        bean.setLottieHeight(assetObject.getInt("h"));
                        AppConfig.videoBeans.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies duration and a "WxH" resolution into AppConfig, then appends one VideoBean per
     * replaceable holder. The flags are checked in order, isface then onface then ishair, so at
     * most one is set on each bean.
     */
    public static void applyTemplate(TemplateBean template) {
        AppConfig.duration = template.getDuration();

        String resolution = template.getVirkerResolution();
        // split takes a regex, here a literal lowercase x: "720x1280" gives 720 and 1280.
        // "720X1280" does not split, so the previous width and height stay. Non-numeric parts
        // throw NumberFormatException, which is not caught here.
        String[] resolutions = resolution.split("x");
        if (resolutions.length > 1) {
            AppConfig.videoWidth = Integer.parseInt(resolutions[0]);
            AppConfig.videoHeight = Integer.parseInt(resolutions[1]);
        }
        List<VideoBean> fastHolder = template.getFastHolder();
        for (int i = 0; i < fastHolder.size(); i++) {
            VideoBean h = fastHolder.get(i);
            String replacable = String.valueOf(h.getReplaceable());
            if (replacable.equals("1") || replacable.equals("true")) {
                VideoBean bean = new VideoBean();
                bean.setLottiePath(h.getP());
                bean.setLottieWidth(h.getW());
                bean.setLottieHeight(h.getH());
                bean.setX(h.getX());
                bean.setY(h.getY());
                bean.setBg(h.getBg());
                if (!isNullOrEmpty(h.getIsface())&&h.getIsface().equals("1")) {
                    bean.setFace(true);
                } else {
                    if (!isNullOrEmpty(h.getOnface()) && h.getOnface().equals("1")) {
                        bean.setOnFace(true);
                    } else {
                        if (!isNullOrEmpty(h.getIshair()) && h.getIshair().equals("1")) {
                            bean.setHair(true);
                        }
                    }
                }
                AppConfig.videoBeans.add(bean);
            }
        }
    }


    /**
     * Every entry is copied into the Bundle as a string, and sign is passed as the Firebase
     * Analytics event name.
     */
    public static void logEvent(HashMap<String, String> keyValue,String sign) {
        Bundle properties = new Bundle();
        for (String key : keyValue.keySet()) {
            properties.putString(key, keyValue.get(key));
        }
        MyApplication.firebaseAnalytics.logEvent(sign, properties);
    }

    /**
     * Queries JPEG, PNG and WebP images newest first. Rows with no DATA path, a missing file or a
     * size of 50,000 bytes or less are skipped. Each kept image goes into the list under the
     * localized all-files label and the list under its parent folder's name, and is indexed by
     * path in AppConfig.mediaByPath. The map is only appended to, so calling this twice duplicates
     * entries.
     */
    public static void loadMediaImages(Context context, HashMap<String, List<MediaBean>> mediaFiles) {
        String allName = context.getResources().getString(R.string.files_all);

        ContentResolver contentResolver = context.getContentResolver();
        long minSize = 50 * 1000;
        try (Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.MIME_TYPE + "= ?" + " or "
                        + MediaStore.Images.Media.MIME_TYPE + "= ?" + " or "
                        + MediaStore.Images.Media.MIME_TYPE + "= ?",
                new String[]{"image/jpeg", "image/png", "image/webp"},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (path == null || !new File(path).exists()) continue;
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    if (size <= minSize) continue;
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    int duration = 0;
                    MediaBean mBean = new MediaBean(name, path, uri, size, duration);
                    mBean.setAddDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                    // If the key is present but holds null, the image is left out of that list.
                    if (mediaFiles.containsKey(allName)) {
                        List<MediaBean> medias = mediaFiles.get(allName);
                        if (medias != null) {
                            medias.add(mBean);
                            mediaFiles.put(allName, medias);
                        }
                    } else {
                        List<MediaBean> medias = new ArrayList<>();
                        medias.add(mBean);
                        mediaFiles.put(allName, medias);
                    }

                    // group by the name of the containing folder
                    String[] dirs = path.split("/");
                    // "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera". A path with no slash
                    // throws here, and the outer catch ends the scan, keeping earlier rows. A
                    // folder named like the all-files label shares that list.
                    String dirName = dirs[dirs.length - 2];
                    if (mediaFiles.containsKey(dirName)) {
                        List<MediaBean> medias = mediaFiles.get(dirName);
                        if (medias != null) {
                            medias.add(mBean);
                            mediaFiles.put(dirName, medias);
                        }
                    } else {
                        List<MediaBean> medias = new ArrayList<>();
                        medias.add(mBean);
                        mediaFiles.put(dirName, medias);
                    }
                    // A later row with the same path replaces the earlier bean.
                    AppConfig.mediaByPath.put(path, mBean);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setRunInThread makes extractAll return at once while zip4j extracts in the background. A
     * separate thread polls the progress monitor every 50 ms until it stops being busy. password
     * must not be null. The failure message has what 0x30, arg1 1 and no obj, so the tag is not
     * sent with it.
     */
    public static void unzipAndLoad(String zipPath, String dirPath, String password, Handler handler, final String tag) {
        ZipFile zipFile = new ZipFile(zipPath,password.toCharArray());
        try {
            zipFile.setRunInThread(true);
            zipFile.extractAll(dirPath);
        } catch (ZipException e) {
            e.printStackTrace();
        }
        ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // wait until the background extraction has finished; a failed one (wrong
                    // password, corrupt archive) is reported as code 0x30 with arg1 1
                    do {
                        Thread.sleep(50);
                    } while (progressMonitor.getState() == ProgressMonitor.State.BUSY);
                    if (progressMonitor.getResult() != ProgressMonitor.Result.SUCCESS) {
                        handler.sendMessage(handler.obtainMessage(0x30, 1, 0));
                        return;
                    }
                    // The trailing slash is set before loadConfigAndNotify, whose paths are built
                    // by appending names to templateDir.
                    AppConfig.templateDir = dirPath + "/";
                    MediaUtils.loadConfigAndNotify(dirPath, handler, tag);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Works like copyToDrafts but returns the File instead of storing it. Content URIs are copied
     * into a "cache" folder under the external cache dir, which is created when missing. The path
     * argument is returned for a null URI, on versions before Q, for other schemes, or when the
     * copy fails before file is reassigned.
     */
    public static File resolveFile(Uri fileUri, String path, Context context) {
        File file = new File(path);
        if (fileUri == null) return file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(fileUri.getScheme().equals("file")) {
                file = new File(fileUri.getPath());
            }else if (fileUri.getScheme().equals("content")) {
                ContentResolver contentResolver = context.getContentResolver();
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(fileUri));
                // As in copyToDrafts, millis and a number from 1000 to 2000 are added as longs, so
                // millis 5000 plus 1420 gives "6420.jpg".
                String name = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000) + "." + extension;
                try {
                    InputStream is = contentResolver.openInputStream(fileUri);
                    File cache = new File(context.getExternalCacheDir().getAbsolutePath() + "/cache");
                    if(!cache.exists()) {
                        cache.mkdirs();
                    }
                    File copy = new File(cache,name);
                    FileOutputStream fos = new FileOutputStream(copy);
                    FileUtils.copy(is,fos);
                    file = copy;
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
