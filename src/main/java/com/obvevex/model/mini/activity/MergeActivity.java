/*
 * Renders a background video with an animation overlay and a stack of GL filters into a new MP4,
 * then plays it, saves it to the album and offers share and "more apps" buttons. onCreate binds
 * views and calls loadConfig, which reads the JSON settings, builds the animation player in
 * setupComposition, picks paths in prepareOutput and starts the encoder in startRender. The
 * progress bar is driven by timed handler messages rather than by the encoder's reported fraction:
 * the first positive encoder callback starts the timer, and encoder completion sets renderDone,
 * which makes the timer run out to 100% and call showResult. The fields progress, renderDone,
 * videoReady and canShare are the state shared between the encoder callbacks, the timer, the
 * buttons and the lifecycle methods.
 */
package com.obvevex.model.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import app.media2.AlbumSaver;
import app.media2.FileUtils2;
import app.media2.MediaUtils;
import lib.filter.timeline.FilterSegment;
import lib.filter.timeline.FilterTimeline;
import drawable.bitmap.AnimationPlayer;
import lib.render.codec.composer.VideoComposer;

import com.daasuu.epf.bean.FilterPngBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.filter.FilterType;
import com.daasuu.epf.filter.GlFilterGroup;
import com.daasuu.epf.filter.GlInitFilter;
import com.daasuu.epf.filter.GlLogoFilter;
import com.daasuu.epf.filter.GlPngFilter;
import com.daasuu.epf.filter.Lottie2Filter;
import com.daasuu.epf.filter.LottieFilter;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvevex.model.mini.base.AppConfig;
import com.wedding.e1464.t3vmstudio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeActivity extends Activity { // 合成页
    private ImageButton backButton;
    private VideoView videoView;
    private ImageView coverImage;
    private RelativeLayout renderGroup;
    private View renderBorder;
    private ImageView renderMask;
    private TextView renderProgress;
    private ImageView statusIcon;
    private LinearLayout mergeGroup;
    private LinearLayout shareGroup;
    private TextView shareButton;
    private TextView moreButton;
    private VideoComposer videoEncoder;
    private AnimationPlayer animationPlayer;
    private String configJson;
    private String backgroundVideoName;
    /**
     * Animation length read from settings.json; prepareOutput later replaces it on the player with
     * the source video's measured duration.
     */
    private long duration;
    /**
     * Read from settings.json; the value -1 makes startRender use Lottie2Filter instead of
     * LottieFilter.
     */
    private int order;
    private String sourcePath;
    private String outputPath;
    /**
     * Becomes true only in showResult; until then controlPlayback, onRestart and onResume leave
     * the video alone.
     */
    private boolean videoReady = false;
    /**
     * Bar position in tenths of a percent, 0 to 1000, so 600 is shown as "60.0%".
     */
    private int progress = 0;
    /**
     * Step interval for the final stage, computed once on the first message 35 and never reset.
     */
    private int delay = 0;
    /**
     * Set by the encoder's onCompleted or by message 84; the timer stages check it to jump to the
     * final stage.
     */
    private boolean renderDone = false;
    /**
     * Guards against starting a second share chooser; cleared again in onActivityResult or when
     * shareVideo fails.
     */
    private boolean canShare = true;
    /**
     * The timer runs as a chain of self-posted messages on the handler's thread, where views can
     * be updated. Each stage reposts its own code until its threshold, then hands over to the
     * next, so the bar slows as it goes: 32 adds 2 every 13 ms up to 600 (about 3.9 s), 33 adds 2
     * every 73 ms up to 900 (about 11 s), 34 adds 1 every 200 ms up to 998 (about 20 s).
     */
    private final Handler progressHandler = new Handler(new Handler.Callback() { // 合成中计时器任务
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 32: // 合成进度正常
                    if (progress < 600) {
                        // As soon as rendering has finished, any stage switches to the fast final
                        // stage from wherever the bar is.
                        if (renderDone) {
                            progressHandler.sendEmptyMessage(35);
                        } else {
                            progress += 2;
                            updateProgressBar(progress);
                            renderProgress.setText(progress / 10.0 + "%");
                            progressHandler.sendEmptyMessageDelayed(32, 13);
                        }
                    } else {
                        progressHandler.sendEmptyMessage(33);
                    }
                    break;
                case 33: // 合成进度变慢
                    if (progress < 900) {
                        if (renderDone) {
                            progressHandler.sendEmptyMessage(35);
                        } else {
                            progress += 2;
                            updateProgressBar(progress);
                            renderProgress.setText(progress / 10.0 + "%");
                            progressHandler.sendEmptyMessageDelayed(33, 73);
                        }
                    } else {
                        progressHandler.sendEmptyMessage(34);
                    }
                    break;
                case 34: // 合成进度超级慢
                    if (progress < 998) {
                        if (renderDone) {
                            progressHandler.sendEmptyMessage(35);
                        } else {
                            progress += 1;
                            updateProgressBar(progress);
                            renderProgress.setText(progress / 10.0 + "%");
                            progressHandler.sendEmptyMessageDelayed(34, 200);
                        }
                    } else {
                        // At 998 the bar holds and polls every 100 ms until the encoder reports
                        // completion.
                        if (renderDone) {
                            finishProgress();
                        } else {
                            progressHandler.sendEmptyMessageDelayed(34, 100);
                        }
                    }
                    break;
                case 35: // 即将完成
                    if (progress < 1000) {
                        if (delay == 0) {
                            // Spreads the remaining distance over roughly two seconds using
                            // integer division. Example: at 600, 2000 / 400 = 5, times 2 gives 10
                            // ms for each of 200 steps; at 900, 2000 / 100 * 2 gives 40 ms for 50
                            // steps. Because progress never exceeds 1000 here, the result is at
                            // least 4 ms.
                            delay = 2000 / (1000 - progress) * 2;
                        }
                        progress += 2;
                        // Steps of 2 can overshoot from an odd value, for example 999 to 1001, so
                        // the value is clamped to exactly 1000.
                        if (progress > 1000) {
                            progress = 1000;
                        }
                        updateProgressBar(progress);
                        renderProgress.setText(progress / 10.0 + "%");
                        progressHandler.sendEmptyMessageDelayed(35, delay);
                    } else {
                        finishProgress();
                    }
                    break;
                case 84: // 合成完成
                    renderDone = true;
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /**
     * Called once the bar reaches its end; the message chain stops here either way. The result is
     * shown only while the progress label is still visible and MediaUtils reports this page as the
     * top activity.
     */
    private void finishProgress() { // 完成进度计时
        if (renderProgress.getVisibility() == View.VISIBLE) {
            updateProgressBar(1000);
            renderProgress.setText("100.0%");
            if (MediaUtils.isActivityOnTop("MergeActivity", getApplicationContext())) {
                showResult(outputPath);
            }
        }
    }

    /**
     * Maps progress (0 to 1000) onto the measured width of renderGroup. The border is moved to the
     * boundary and the mask covers the unfinished right part. Example: width 900 and progress 500
     * give current 450, a border margin of 450, and a mask 450 wide starting at 450.
     */
    private void updateProgressBar(int progress) { // 更新进度条
        int total = renderGroup.getMeasuredWidth();
        int current = (int) (total * (progress / 1000F));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) renderBorder.getLayoutParams();
        params.leftMargin = current;
        renderBorder.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) renderMask.getLayoutParams();
        params.width = total - current;
        params.leftMargin = current;
        renderMask.setLayoutParams(params);
    }

    /**
     * Builds a filter chain in a fixed order: the animation overlay, then the filters listed in
     * visual.json sorted by their own ordering, then one PNG filter chosen from the first entry of
     * screening.json, then the logo. The chain feeds a VideoComposer that writes 720x1280 at 30
     * fps from sourcePath to outputPath. Any exception while building or starting finishes the
     * activity.
     */
    private void startRender() { // 合成视频
        try {
            FilterTimeline timeline = new FilterTimeline();
            GlFilterGroup filterGroup = new GlFilterGroup(this, new GlInitFilter(), new GlInitFilter());
            filterGroup.initProgramHandle();
            if (order == -1) {
                filterGroup.addFilters(new Lottie2Filter(this, animationPlayer));
            } else {
                filterGroup.addFilters(new LottieFilter(this, animationPlayer));
            }
            String visualPath = AppConfig.storageDir + "/visual.json";
            File visualFile = new File(visualPath);
            if (visualFile.exists()) {
                String json = FileUtils2.readFile(visualFile);
                ArrayList<FilterTypeBean> filters = new Gson().fromJson(json, new TypeToken<ArrayList<FilterTypeBean>>(){}.getType());
                Collections.sort(filters);
                for (FilterTypeBean filter : filters) {
                    filterGroup.addFilters(FilterType.getGlFilter(filter, this, filterGroup));
                }
            }
            String screeningPath = AppConfig.storageDir + "/screening.json";
            File screeningFile = new File(screeningPath);
            if (screeningFile.exists()) {
                String json = FileUtils2.readFile(screeningFile);
                ArrayList<FilterPngBean> filters = new Gson().fromJson(json, new TypeToken<ArrayList<FilterPngBean>>(){}.getType());
                if (filters != null) {
                    filterGroup.addFilters(new GlPngFilter(this, FilterType.getFilterPngByType(filters.get(0).getSourceId())));
                }
            }
            filterGroup.addFilters(new GlLogoFilter(this));
            // One segment carries the whole filter group in the timeline.
            timeline.add(new FilterSegment(0L, 6000000L, filterGroup));
            videoEncoder = new VideoComposer(sourcePath, outputPath)
                .setFrameRate(30)
                .setResolution(720, 1280)
                .setTimeline(timeline)
                .setListener(new VideoComposer.Listener() {
                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onProgress(final double progress) {
                        // If the progress label is hidden, rendering is no longer wanted, so the
                        // encoder is paused instead of updating the UI.
                        if (renderProgress.getVisibility() == View.VISIBLE) {
                            // Handler messages and progress fields are used on the UI thread, so
                            // the check is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int p = (int) (progress * 1000.0);
                                        // Only the first positive report starts the timer. Setting
                                        // progress to 1 keeps later callbacks from sending message
                                        // 32 again, which would start a second message chain.
                                        if (p > 0 && MergeActivity.this.progress == 0) {
                                            MergeActivity.this.progress = 1;
                                            progressHandler.sendEmptyMessage(32);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            if (videoEncoder != null) {
                                videoEncoder.pause();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // The timer reads this flag at its next tick to enter the final stage.
                        renderDone = true;
                    }

                    @Override
                    public void onFailed(Exception e) {

                    }
                })
                .start();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Logs a share event and opens a chooser for the rendered file. From Android N a FileProvider
     * content URI is used, which requires a provider declared with the package name plus
     * ".fileprovider" as authority. Older versions use a plain file URI. The request code comes
     * back in onActivityResult, which re-enables sharing.
     */
    private void shareVideo(int requestCode) { // 分享视频
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.eventParam, AppConfig.shareValue);
        MediaUtils.logEvent(params, AppConfig.shareEvent);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("video/*");
            File file = new File(outputPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_text));
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.share_title)), requestCode);
        } catch (Exception e) {
            // The chooser did not open, so the share button is unlocked again here.
            canShare = true;
            e.printStackTrace();
        }
    }

    /**
     * Status codes: 0 toggles, 1 only starts, 2 only pauses. The status icon is visible exactly
     * while the video is paused by this method.
     */
    private void controlPlayback(int status) { // 控制视频播放
        if (videoReady) {
            switch (status) {
                case 0:
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        statusIcon.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        statusIcon.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        statusIcon.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        statusIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs an event, builds a Firebase dynamic link with Android parameters for another package,
     * and opens it with ACTION_VIEW.
     */
    private void openAppLink() { // 更多应用
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.eventParam, AppConfig.moreAppsValue);
        MediaUtils.logEvent(params, AppConfig.moreAppsEvent);
        // 动态链接
        Uri link = Uri.parse("https://www.google.com?id=-1");
        Uri uri = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(link).setDomainUriPrefix("https://video-links.example").setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.moreapps").build()).buildDynamicLink().getUri();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Switches the page from render mode to result mode and starts playback of the new file. If
     * AlbumSaver saves the file, the player is pointed at the saved album URI instead of the
     * original path. After that, directory 5 from FileUtils2 is emptied.
     */
    private void showResult(String videoPath) { // 显示合成结果
        backButton.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        videoView.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.GONE);
        renderGroup.setVisibility(View.GONE);
        AlbumSaver albumSaver = AlbumSaver.getInstance(this);
        boolean result;
        if (albumSaver != null) {
            albumSaver.setSource(videoPath, videoView.getDuration(), null, "video_0");
            result = albumSaver.save();
        } else {
            result = false;
        }
        if (result) {
            Toast.makeText(this, getResources().getString(R.string.video_finish), Toast.LENGTH_SHORT).show();
            videoView.setVideoURI(albumSaver.getSavedUri());
        }
        // Set before playback so that taps and lifecycle callbacks can control the video from now
        // on.
        videoReady = true;
        videoView.start();
        statusIcon.setVisibility(View.GONE);
        mergeGroup.setVisibility(View.GONE);
        shareGroup.setVisibility(View.VISIBLE);
        FileUtils2.clearDirectory(new File(FileUtils2.getDirectory(MergeActivity.this, 5)));
    }

    /**
     * A missing config.json returns before anything is rendered, leaving only the cover image. A
     * JSON error in settings.json is only logged, and rendering still starts with whatever fields
     * were read before the error.
     */
    private void loadConfig() { // 加载数据
        coverImage.setImageResource(R.mipmap.cover);
        try {
            File configFile = new File(AppConfig.storageDir + "/config.json");
            if (!configFile.exists()) {
                return;
            }
            configJson = FileUtils2.readFile(configFile);
            String information = FileUtils2.readTextFile(AppConfig.storageDir, "settings.json");
            JSONObject object = new JSONObject(information);
            backgroundVideoName = object.getString("backgroundVideo");
            duration = object.getLong("duration");
            order = object.getInt("order");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setupComposition();
        prepareOutput();
        startRender();
    }

    private void setupComposition() { // 设置合成素材
        if (!MediaUtils.isNullOrEmpty(configJson)) {
            animationPlayer = AnimationPlayer.create(AppConfig.storageDir, configJson);
            animationPlayer.setView(videoView);
            animationPlayer.setDuration(duration);
            animationPlayer.setOrder(order);
            animationPlayer.refresh();
            // Scales the animation so its width matches the 720-pixel encoder width; an intrinsic
            // width of 360 gives a scale of 2.0.
            float scale = 720.0F / animationPlayer.getIntrinsicWidth();
            animationPlayer.setScale(scale);
        }
    }

    /**
     * The source video is looked up by name in the storage directory. The output name takes the
     * millisecond clock string from index 7 on, so a 13-digit value keeps its last 6 digits.
     */
    private void prepareOutput() { // 设置输出路径
        sourcePath = AppConfig.storageDir + "/" + backgroundVideoName;
        String name = String.valueOf(System.currentTimeMillis()).substring(7);
        outputPath = FileUtils2.getDirectory(this, 7) + name + ".mp4";
        long videoDuration = MediaUtils.getVideoDuration(sourcePath);
        // Replaces the duration from settings.json so the animation spans the actual source video.
        animationPlayer.setDuration(videoDuration);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() { // 绑定控件
        backButton = findViewById(R.id.merge_back);
        videoView = findViewById(R.id.merge_video);
        coverImage = findViewById(R.id.render_img);
        renderGroup = findViewById(R.id.render_group);
        renderBorder = findViewById(R.id.render_border);
        renderMask = findViewById(R.id.render_mask);
        renderProgress = findViewById(R.id.render_progress);
        statusIcon = findViewById(R.id.merge_status);
        mergeGroup = findViewById(R.id.merge_group);
        shareGroup = findViewById(R.id.shape_group);
        shareButton = findViewById(R.id.merge_shape);
        moreButton = findViewById(R.id.merge_more);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the result is shown, with mergeGroup hidden, back returns to the existing
                // MainActivity and clears the stack above it. During merging, back stops the
                // encoder and the progress timer and finishes this page.
                if (mergeGroup.getVisibility() != View.VISIBLE) {
                    Intent intent = new Intent(MergeActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    if (videoEncoder != null) {
                        videoEncoder.pause();
                    }
                    progressHandler.removeCallbacksAndMessages(null);
                    finish();
                }
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release toggles playback; returning true consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    controlPlayback(0);
                }
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts the player on completion so the result loops.
                mp.start();
            }
        });
        // Posted so it runs after the first layout, when the measured height is known; the width
        // is then set to 9:16 of the height. Integer division happens first: a height of 1600
        // gives 100 * 9 = 900, and 1000 gives 62 * 9 = 558.
        renderGroup.post(new Runnable() {
            @Override
            public void run() {
                int height = renderGroup.getMeasuredHeight();
                ViewGroup.LayoutParams params = renderGroup.getLayoutParams();
                params.height = height;
                params.width = height / 16 * 9;
                renderGroup.setLayoutParams(params);
            }
        });
        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shareButton.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100).start();
                        break;
                    // The button shrinks on press and springs back on release; sharing happens
                    // only on release. Playback is paused first, and canShare blocks repeat taps
                    // until the chooser returns.
                    case MotionEvent.ACTION_UP:
                        shareButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100).start();
                        if (canShare) {
                            canShare = false;
                            controlPlayback(2);
                            shareVideo(1);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        moreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moreButton.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100).start();
                        break;
                    // Pauses the result before leaving for the dynamic link.
                    case MotionEvent.ACTION_UP:
                        moreButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100).start();
                        controlPlayback(2);
                        openAppLink();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the share chooser, whatever its result code, unlocks the share button.
        canShare = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        // Views must be bound before loadConfig, which uses coverImage and videoView and starts
        // rendering right away.
        bindViews();
        loadConfig();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: while rendering it does nothing, and after the result it
        // returns to MainActivity with the stack above it cleared.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mergeGroup.getVisibility() != View.VISIBLE) {
                Intent intent = new Intent(MergeActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When returning to this page, the result is paused at 2000 ms and the play icon is shown.
        // onResume repeats this and also covers the first resume, when videoReady is still false.
        if (videoReady) {
            videoView.pause();
            videoView.seekTo(2000);
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoReady) {
            videoView.pause();
            videoView.seekTo(2000);
            statusIcon.setVisibility(View.VISIBLE);
        }
    }
}
