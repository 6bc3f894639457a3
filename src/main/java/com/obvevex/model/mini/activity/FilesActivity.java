/*
 * Lets the user fill every template slot in AppConfig.videoBeans with a gallery image while the
 * template archive downloads, then turns the picks into slot bitmaps and opens MergeActivity.
 * Gallery albums load in the background into AppConfig.mediaGroups. Picks go into
 * AppConfig.selectedSources keyed by slot index, with currentIndex at the next empty slot. Toasts,
 * grid refreshes and download results all arrive as messages on messageHandler. A random editKey
 * tags each download or preparation run, so results from a replaced or cancelled run are ignored.
 */
package com.obvevex.model.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.feature.media.app.adapter.GalleryAdapter;
import common.feature.media.app.adapter.GridSpacingDecoration;
import common.feature.media.app.adapter.SelectedAdapter;
import common.feature.media.app.dialog.ConfirmDialog;
import com.video.app.common.dialog.LoadingDialog;
import com.video.app.common.thread.ThreadUtils;
import app.media2.BitmapCropper;
import app.media2.FileUtils2;
import app.media2.FormworkApi;
import app.media2.ImageProcessor;
import app.media2.MediaUtils;

import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;
import com.obvevex.model.mini.bean.MediaBean;
import com.obvevex.model.mini.bean.SourceBean;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.VideoBean;
import com.wedding.e1464.t3vmstudio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

/**
 * Picks one source image per template slot, downloads the template archive, turns each picked
 * image into a slot bitmap and then opens MergeActivity. Merging starts only once mergeRequested is
 * set and the template is ready (isExist) or retried (isFinish).
 */
public class FilesActivity extends Activity implements GalleryAdapter.OnImageClickListener, SelectedAdapter.OnItemDeleteListener, OnSpinnerItemSelectedListener {

    private boolean mergeRequested = false;
    /**
     * Slot index that the next pick fills. After a pick it moves past slots already filled, and a
     * deletion can move it back to the freed slot.
     */
    public int currentIndex = 0;
    /**
     * Number of template slots, set from AppConfig.videoBeans in setupAdapters; picks beyond it
     * are refused.
     */
    private int total = 0;
    /**
     * Name of the group holding every image; setupAdapters always puts it first in groupNames.
     */
    private String allName;
    private GalleryAdapter gridAdapter;
    private SelectedAdapter selectedAdapter;
    private RecyclerView gridView;
    private RecyclerView selectedListView;
    private NiceSpinner spinner;
    private List<String> groupNames = new ArrayList<>();
    /**
     * Images of the selected album. The grid adapter is built on this list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<MediaBean> dataList = new ArrayList<>();
    private String selectGroup;
    private TextView slotCountText;
    private TextView nextButton;
    private LoadingDialog loadingDialog;
    /**
     * Cleared while one pick is being checked, so a second tap during face detection is ignored.
     */
    private boolean canSelected = true;
    /**
     * Set once a success result carrying the current editKey arrives; it lets the next button
     * prepare the media at once.
     */
    private boolean isExist = false;
    /**
     * Set after a failed download or a cancel; it lets the next button start a new download.
     */
    private boolean isFinish = false;
    /**
     * Id from PRDownloader.download(...).start(...); -1 means no active download, and
     * onPause/onResume act only on values above zero.
     */
    private int downloadId = -1;
    /**
     * Tag of the current download or preparation run; results carrying another tag are ignored.
     * Cancel resets it to this negative value, which the random tags (0 to 9999) never take.
     */
    private String editKey = "-123";
    /**
     * Read from the launching Intent in bindViews; when it is null, startDownload reports a
     * template failure.
     */
    private TemplateBean templateBean;

    // 显示下载对话框
    private void showDownloadConfirm() {
        // 确保 loadingDialog 已取消显示
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Reached only from a failure result while a merge is requested. Abort drops the request;
        // continue retries the download if the network is up, or else drops the request and shows
        // the network toast.
        ConfirmDialog downloadDialog = new ConfirmDialog(this);
        downloadDialog.setOnActionListener(new ConfirmDialog.OnActionListener() {
            @Override
            public void onAbort() {
                mergeRequested = false;
                isFinish = false;
            }
            @Override
            public void onContinue() {
                isFinish = false;
                if (MediaUtils.isNetworkAvailable(FilesActivity.this)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.show();
                        }
                    });
                    startDownload();
                } else {
                    mergeRequested = false;
                    sendMessage(messageHandler, 0, getResources().getString(R.string.network_error));
                }
            }
        });

        // A failure message can arrive after the user has left, so the dialog is not shown on a
        // finishing activity.
        if (!isFinishing()) {
            downloadDialog.show();
        }
    }

    // 处理所选图片并保存到输出目录
    private void prepareMedia(String taskTag) {
        // Runs on a worker thread, one slot at a time in index order, so slot i uses entry i of
        // AppConfig.selectedSources.
        ThreadUtils.runInWorker(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AppConfig.videoBeans.size(); i++) {
                    VideoBean videoBean = AppConfig.videoBeans.get(i);
                    String thumbPath = videoBean.getLottiePath();
                    SourceBean sourceBean = AppConfig.selectedSources.get(i);
                    // A gap in the selection stops the whole run; bitmaps for earlier slots stay
                    // saved in storageDir.
                    if (sourceBean == null) {
                        loadingDialog.dismiss();
                        return;
                    } else if (sourceBean.getCopyPath() == null) {
                        // Copies the picked image into the drafts area for slot i; copyPath is
                        // read again below, after this copy.
                        MediaUtils.copyToDrafts(sourceBean.getUri(), sourceBean.getPath(), FilesActivity.this, i);
                    }
                    String imagePath = sourceBean.getCopyPath();
                    // 按模板类型生成位图
                    Bitmap bitmap;
                    // Face slots get a face crop and hair slots a transparent thumbnail. On-face
                    // slots get the full image rotated, scaled to the slot size and then
                    // processed; all other slots get a center-cropped thumbnail.
                    if (videoBean.isFace()) {
                        bitmap = MediaUtils.cropFaceRegion(getBaseContext(), imagePath, null, videoBean);
                    } else if (videoBean.isHair()) {
                        bitmap = MediaUtils.makeTransparentThumbnail(null, imagePath, videoBean);
                    } else if (videoBean.isOnFace()) {
                        Bitmap source = BitmapFactory.decodeFile(imagePath);
                        int rotation = BitmapCropper.getExifRotation(imagePath);
                        // The EXIF rotation is applied before scaling so the width and height end
                        // up matching the slot's lottie size.
                        source = BitmapCropper.rotateAndMirror(source, rotation, true);
                        source = BitmapCropper.scaleToSize(source, videoBean.getLottieWidth(), videoBean.getLottieHeight());
                        bitmap = ImageProcessor.process(source);
                    } else {
                        int rotation = BitmapCropper.getExifRotation(imagePath);
                        BitmapFactory.Options options = new BitmapFactory.Options();// 创建Options对象
                        // RGB_565 uses two bytes per pixel instead of four, at the cost of alpha.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        Bitmap source = BitmapFactory.decodeFile(imagePath, options);
                        source = BitmapCropper.rotateAndMirror(source, rotation, true);
                        // extractThumbnail scales and center-crops to exactly the slot size. For
                        // example, a 3000x3000 photo for a 500x1000 slot keeps a centered
                        // 1500x3000 strip, then scales it to 500x1000.
                        bitmap = ThumbnailUtils.extractThumbnail(source, videoBean.getLottieWidth(), videoBean.getLottieHeight());
                    }
                    // A null bitmap stops the run with the no-face toast, and no later slot is
                    // processed.
                    if (bitmap == null) {
                        loadingDialog.dismiss();
                        sendMessage(messageHandler, 0, getResources().getString(R.string.noFace_title));
                        return;
                    } else {
                        // Saved under the slot's lottie path name in AppConfig.storageDir, then
                        // recycled at once to free pixel memory before the next slot.
                        FileUtils2.saveBitmap(bitmap, AppConfig.storageDir, thumbPath);
                        bitmap.recycle();
                    }
                }
                // Opens MergeActivity only if no cancel or newer run has changed editKey since
                // this run began.
                if (editKey.equals(taskTag)) {
                    goToMerge();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setupAdapters() {
        // The slot count and the bottom strip are read once from AppConfig.videoBeans when the
        // screen is set up.
        total = AppConfig.videoBeans.size();
        slotCountText.setText(" " + total + " ");
        // 水平底部列表
        RecyclerView.LayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedListView.setLayoutManager(horizontalLayoutManager);
        // The bottom strip shows one entry per slot and reports deletions to onItemDelete.
        selectedAdapter = new SelectedAdapter(this, AppConfig.videoBeans);
        selectedListView.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemDeleteListener(this);

        // 图片库
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // 清空图片集合
                AppConfig.mediaGroups.clear();
                groupNames.clear();
                // 读取系统多媒体数据加载到集合中
                MediaUtils.loadMediaImages(MyApplication.appContext, AppConfig.mediaGroups);
                groupNames.add(allName);
                // Other album keys follow in the map's iteration order. The all-images key is
                // skipped here so it appears only once, in first place.
                for (Map.Entry<String, List<MediaBean>> entry : AppConfig.mediaGroups.entrySet()) {
                    String key = entry.getKey();
                    if (!key.equals(allName)) {
                        groupNames.add(key);
                    }
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinner.attachDataSource(groupNames);
                        spinner.setTextColor(getResources().getColor(R.color.white));
                        // selectGroup starts as the all-images name from bindViews, so the first
                        // grid shows every image.
                        List<MediaBean> selectList = AppConfig.mediaGroups.get(selectGroup);
                        // 加载图片库数据
                        dataList.clear();
                        if (selectList != null)
                            dataList.addAll(selectList);

                        if (dataList != null) {
                            // Three columns share the screen width minus 24 px on each side. For
                            // example, a 1080 px screen gives (1080 - 48) / 3 = 344 px per cell.
                            int displayWidth = (getWindowManager().getDefaultDisplay().getWidth() - 24 * 2) / 3;
                            // 设置gridView适配器
                            gridAdapter = new GalleryAdapter(FilesActivity.this, dataList, displayWidth);
                            gridAdapter.setOnImageClickListener(FilesActivity.this);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(FilesActivity.this, 3);
                            gridView.setLayoutManager(gridLayoutManager);
                            gridView.setItemAnimator(null);
                            gridView.addItemDecoration(new GridSpacingDecoration(3, 12, true));
                            gridView.setAdapter(gridAdapter);
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        ImageButton btnBack = findViewById(R.id.files_back);
        spinner = findViewById(R.id.files_spinner);
        gridView = findViewById(R.id.files_grid);
        selectedListView = findViewById(R.id.files_recyclerview);
        slotCountText = findViewById(R.id.files_video_num);
        nextButton = findViewById(R.id.files_next);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with any pick asks for confirmation first; the dialog's abort action
                // finishes the screen, while continue stays.
                if (AppConfig.selectedSources.size() > 0) {
                    ConfirmDialog exitDialog = new ConfirmDialog(FilesActivity.this, 1);
                    exitDialog.setOnActionListener(new ConfirmDialog.OnActionListener() {
                        @Override
                        public void onAbort() {
                            finish();
                        }
                        @Override
                        public void onContinue() {
                        }
                    });
                    exitDialog.show();
                } else {
                    finish();
                }
            }
        });
        spinner.setOnSpinnerItemSelectedListener(this);
        // 底部完成按钮点击事件
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nextButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        nextButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // Requires every slot filled. If the template is ready it prepares now, if
                        // a download failed it retries; otherwise the pending download's result
                        // starts the merge because mergeRequested is now set.
                        if (AppConfig.selectedSources.size() >= AppConfig.videoBeans.size()) {
                            if (MediaUtils.isNetworkAvailable(FilesActivity.this)) {
                                loadingDialog.show();
                                mergeRequested = true;
                                if (isExist) {
                                    // 创建一个随机数
                                    editKey = String.valueOf((int) (Math.random() * (10000)));
                                    prepareMedia(editKey);
                                } else if (isFinish) {
                                    // 跳转前先下载内容
                                    isFinish = false;
                                    startDownload();
                                }
                            } else {
                                sendMessage(messageHandler, 0, getResources().getString(R.string.network_error));
                            }
                        } else {
                            sendMessage(messageHandler, 0, getResources().getString(R.string.files_choose_fail));
                        }
                        break;
                }
                return true;
            }
        });

        // 加载对话框
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog, getResources().getString(R.string.load_process));
        // Cancelling invalidates the current run by resetting editKey and downloadId, so late
        // download or prepare results are dropped; isFinish lets the next button start it again.
        loadingDialog.setOnLoadingCancelListener(new LoadingDialog.OnLoadingCancelListener() {
            @Override
            public void onLoadingCancel() {
                loadingDialog.dismiss();
                downloadId = -1;
                mergeRequested = false;
                isFinish = true;
                editKey = "-123";
                // Stops PRDownloader downloads and any FormworkApi request, alongside the state
                // reset above.
                PRDownloader.cancelAll();
                FormworkApi.cancelRequest();
            }
        });

        Intent intent = getIntent();
        // May be null; startDownload then reports a template failure.
        templateBean = (TemplateBean) intent.getSerializableExtra("templateBean");
        selectGroup = getResources().getString(R.string.files_all);
        allName = getResources().getString(R.string.files_all);
        // Clears the cache subfolder of the external cache directory on every start of the screen.
        FileUtils2.deleteRecursively(new File(getExternalCacheDir().getAbsolutePath() + "/cache"));
    }

    /**
     * Called from the worker running prepareMedia; dismissing the dialog and starting an activity
     * must happen on the UI thread.
     */
    public void goToMerge() {
        ThreadUtils.runOnUiThread(() -> openMergeActivity());
    }

    private void openMergeActivity() {
        loadingDialog.dismiss();
        Intent intent = new Intent(this, MergeActivity.class);
        startActivity(intent);
    }

    // ========== 下载模板 ==========
    private void startDownload() {
        // 创建一个随机数
        editKey = String.valueOf((int) (Math.random() * (10000)));
        if (templateBean != null) {
            // The cache key built from the template id and short code travels with the archive to
            // unzipAndLoad.
            String cacheKey = MediaUtils.buildKey(templateBean.getId(), templateBean.getShortCode());
            String fullUrl = templateBean.getEpUrl();
            if (fullUrl != null) {
                // 模板下载
                downloadTemplate(this, fullUrl, cacheKey, messageHandler, editKey);
            } else {
                // Without a URL, no download starts; the template failure toast also dismisses the
                // loading dialog through handler case 0.
                sendMessage(messageHandler, 0, getResources().getString(R.string.files_template_fail));
            }
        } else {
            sendMessage(messageHandler, 0, getResources().getString(R.string.files_template_fail));
        }
    }

    // ===================================================================
    // Handler
    // ===================================================================
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 切换相册文件夹
                case 1:
                    // gridAdapter exists only after the background gallery load, so an earlier
                    // refresh is skipped.
                    if (gridAdapter != null) {
                        gridAdapter.setData(dataList);
                    }
                    break;
                // 提示消息
                case 0:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(FilesActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // 模板下载结果
                case 48:
                    switch (msg.arg1) {
                        case 1:
                            // The failure is remembered so the next button can retry; the retry
                            // dialog appears only if the user already asked to merge.
                            isFinish = true;
                            if (mergeRequested) {
                                showDownloadConfirm();
                            }
                            break;
                        case 0:
                            String key = (String) msg.obj;
                            // Only a result tagged with the current editKey counts; results from
                            // older or cancelled runs leave isExist unchanged.
                            if (editKey.equals(key)) {
                                isExist = true;
                                if (mergeRequested) {
                                    prepareMedia(editKey);
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 发送消息
     *
     * @param handler 接收对象
     * @param type    消息类型
     * @param data    消息参数
     */
    private void sendMessage(Handler handler, int type, String data) {
        // Null data sends just the type, as onItemSelected does for a grid refresh. Handler case 0
        // reads obj with toString, so toast messages must pass text.
        if (data != null) {
            Message msg = new Message();
            msg.what = type;
            msg.obj = data;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(type);
        }
    }

    // ========== 下载模板 ==========
    public void downloadTemplate(final Context context, String fullUrl, final String key, final Handler messageHandler, final String editKey) {
        // The file name is the text between the last slash and the first .zip; for example, a URL
        // ending /pack/tpl_7.zip gives tpl_7. The URL is expected to contain .zip after its last
        // slash.
        String fileName = fullUrl.substring(fullUrl.lastIndexOf("/") + 1, fullUrl.indexOf(".zip"));
        String savePath = FileUtils2.getDirectory(context, 5);
        String dst = savePath + fileName;
        // An archive already in the download directory is unpacked directly, with no network
        // check, reporting back through the same handler and tag.
        if (new File(dst + ".zip").exists()) {
            MediaUtils.unzipAndLoad(dst + ".zip", dst, key, messageHandler, editKey);
            return;
        }

        if (MediaUtils.isNetworkAvailable(context)) {
            // The id is kept so onPause and onResume can pause and resume this download; cancel
            // resets it to -1.
            downloadId = PRDownloader.download(fullUrl, savePath, fileName + ".zip")
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                        }
                    })
                    .start(new DownloadListener(this, savePath, fileName, key, messageHandler, editKey));
        } else {
            // No network is reported as the same type 48, arg1 1 failure as a download error.
            Message msg = new Message();
            msg.what = 48;
            msg.arg1 = 1;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        // bindViews must run first: it finds the views, sets the album names and reads
        // templateBean, which setupAdapters and startDownload then use.
        bindViews();
        setupAdapters();
        // 下载相应资源
        startDownload();
    }

    @Override
    public void onImageClick(GalleryAdapter.ViewHolder holder, int position) {
        // Picks are refused once every slot is filled, and ignored while a previous pick is still
        // being checked.
        if (canSelected) {
            if (AppConfig.selectedSources.size() < total) {
                canSelected = false;
                MediaBean mediaBean = dataList.get(position);
                String path = mediaBean.getPath();
                boolean isChoose = false;
                // Face slots, and hair slots that are not on-face, need a detected face in the
                // picked image. On-face slots and all other non-hair slots accept any image.
                if (AppConfig.videoBeans.get(currentIndex).isFace()) {
                    // 人脸换脸
                    File imgFile = MediaUtils.resolveFile(mediaBean.getContentUri(), mediaBean.getPath(), getApplicationContext());
                    isChoose = MediaUtils.hasFaceInImage(getBaseContext(), imgFile.getPath());
                } else if (AppConfig.videoBeans.get(currentIndex).isOnFace()
                        || !AppConfig.videoBeans.get(currentIndex).isHair()) {
                    // 无需人脸检测
                    isChoose = true;
                } else {
                    // 头发插入
                    File imgFile = MediaUtils.resolveFile(mediaBean.getContentUri(), mediaBean.getPath(), getApplicationContext());
                    isChoose = MediaUtils.hasFaceInImage(getBaseContext(), imgFile.getPath());
                }
                if (isChoose) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                    // copyPath starts as null; prepareMedia copies the image to drafts when it
                    // finds it null.
                    AppConfig.selectedSources.put(currentIndex, new SourceBean(mediaBean.getName(), path, null, mediaBean.getContentUri(), mediaBean.getType()));
                    gridAdapter.markSelected(path, holder);
                    selectedAdapter.setSource(currentIndex, mediaBean.getContentUri());
                    // Moves currentIndex to the next slot with no pick. For example, with slots 0
                    // to 3 and slots 1 and 2 filled earlier, a pick for slot 0 moves it to 3.
                    while (true) {
                        currentIndex++;
                        if (!AppConfig.selectedSources.containsKey(currentIndex)) {
                            break;
                        }
                    }
                    selectedListView.smoothScrollToPosition(currentIndex);
                    canSelected = true;
                } else {
                    sendMessage(messageHandler, 0, getResources().getString(R.string.noFace_title));
                    canSelected = true;
                }
            } else {
                sendMessage(messageHandler, 0, getResources().getString(R.string.files_click_finish));
            }
        }
    }

    @Override
    public void onItemDelete(RecyclerView.ViewHolder viewHolder, int position) {
        // position is the slot index and serves as the map key.
        SourceBean data = AppConfig.selectedSources.get(position);
        if (data != null) {
            String path = data.getPath();
            // The slot number is passed as an Integer object, so it is removed as a key.
            AppConfig.selectedSources.remove(Integer.valueOf(position));
            // Brings the next pick back to the freed slot when that slot comes first. For example,
            // currentIndex 3 and deleting slot 1 sets it to 1.
            if (currentIndex > position) {
                currentIndex = position;
            }
            // One image can fill several slots. isContain stays true only when no remaining slot
            // uses this image, and only then is its grid mark cleared.
            boolean isContain = true;
            for (Map.Entry<Integer, SourceBean> entry : AppConfig.selectedSources.entrySet()) {
                String path2 = entry.getValue().getPath();
                if (path2.equals(path)) {
                    isContain = false;
                    break;
                }
            }
            if (isContain) {
                gridAdapter.clearSelected(path);
            }
        }
    }

    @Override
    public void onItemSelected(NiceSpinner view, View v, int position, long id) {
        // 动态进行相册图片添加
        selectGroup = groupNames.get(position);
        List<MediaBean> selectList = AppConfig.mediaGroups.get(selectGroup);
        dataList.clear();
        if (selectList != null) {
            dataList.addAll(selectList);
        }
        sendMessage(messageHandler, 1, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the back button: confirm when any slot is filled, otherwise finish; the
        // back key is always consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (AppConfig.selectedSources.size() > 0) {
                ConfirmDialog exitDialog = new ConfirmDialog(this, 1);
                exitDialog.setOnActionListener(new ConfirmDialog.OnActionListener() {
                    @Override
                    public void onAbort() {
                        finish();
                    }
                    @Override
                    public void onContinue() {
                    }
                });
                exitDialog.show();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the template download that onPause paused, when an id is tracked.
        if (downloadId > 0)
            PRDownloader.resume(downloadId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the template download while the screen is not in front.
        if (downloadId > 0)
            PRDownloader.pause(downloadId);
    }
}
