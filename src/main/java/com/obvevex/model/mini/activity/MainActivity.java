/*
 * Plays a looping template preview video and offers like, share, mute and "use" controls, backed
 * by template details fetched from the server and a Firebase Remote Config flag. onCreate runs
 * initViews, which finds the views, wires the listeners and builds the dialogs, before initData,
 * which needs them: initData configures remote config, replaces field defaults through
 * setupDefaults, points the VideoView at its source and starts loadTemplate. A main-thread Handler
 * turns message codes 1 to 6 into debounce resets, exit-confirmation state and toasts, so
 * background callbacks reach the UI through it. The share and use buttons either open a Firebase
 * dynamic link built in shareToPlatform or, when funEnabled allows it, open the editor once
 * storage permissions are granted.
 */
package com.obvevex.model.mini.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import shadow.ShadowDrawable;
import com.video.app.common.dialog.LoadingDialog;
import com.video.app.common.dialog.PermissionDialog;
import com.video.app.common.dialog.PromptDialog;
import com.video.app.common.thread.ThreadUtils;
import app.media2.AnimatorUtils;
import app.media2.AssetCopier;
import app.media2.FileUtils2;
import app.media2.FormworkApi;
import app.media2.MediaUtils;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.TemplateParam;
import com.wedding.e1464.t3vmstudio.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Non-null only while the heart animation runs; onClick ignores heart taps until
     * onAnimationEnd sets it back to null.
     */
    private AnimatorSet loveAnimator;
    private TextView loveText;
    private TextView createText;
    private ImageView loveIcon;
    private VideoView videoView;
    private ImageView statusIcon;
    private ImageView shareIcon;
    private TextView shareText;
    private ImageView silenceIcon;
    private LoadingDialog loadingDialog;
    /**
     * Set by the prepared listener; every play, pause and seek call in the touch handlers and in
     * onResume is guarded by it.
     */
    private boolean videoPrepared = false;
    // 默认值都是 0
    private long likeCount = 0;
    /**
     * Holds the server's share total once loadTemplate succeeds, and updateShareCount raises it by
     * one after each return from the share chooser.
     */
    private long shareCount = 0;
    /**
     * Local toggle state; only the change to liked reaches the server, through postLike.
     */
    private boolean liked = false;
    /**
     * Kept separately from the player so that onPrepared can apply zero volume again when the
     * player is prepared again.
     */
    private boolean muted = false;
    /**
     * Makes the prepared listener auto-start playback and hide the cover only on the first
     * prepare.
     */
    private boolean firstPlay = true;
    /**
     * Debounce flag shared by the share icon, the share button and the use button: each action
     * clears it, and message 1, posted 1000 ms later, sets it again.
     */
    private boolean actionEnabled = true;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    actionEnabled = true;
                    break;
                case 2:
                    unlocked = true;
                    Toast.makeText(MainActivity.this, R.string.toast_text, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    unlocked = false;
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(MainActivity.this, R.string.data_load, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(MainActivity.this, R.string.data_load_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Shown by shareToPlatform for the use action when the target package is missing; confirming
     * logs the event and opens shortLink.
     */
    private PromptDialog promptDialog;
    /**
     * Exit-confirmation flag for the loading dialog's back press: it is true for 3 seconds after a
     * first press.
     */
    private boolean unlocked = false;
    //视频网络路径
    private String videoUrl = "https://cdn.videoapp.example/formwork/preview/2020/11/02/video.43ae772e-fa66-4886-848d-68bf8a04384c.mp4";
    /**
     * setupDefaults overwrites this in initData, so the initializer only matters before that call.
     */
    private String templateId = "57";
    //分享的地址
    private String shareUrl = "http://www.google.com";
    //分享的消息
    private String shareMessage = "Wow, so easy! I made an interesting video with just 1 click.";
    private String templateName = "这是模板名称";
    /**
     * Captured in onPrepared; until then setSoundOn does nothing, so mute taps made before
     * preparation are dropped.
     */
    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar;
    private ImageView coverImage;
    private TextView shareButton;
    private TextView useButton;
    private TextView titleText;
    /**
     * Built in shareToPlatform before either path that opens it, including the prompt dialog path
     * that opens it later on confirm.
     */
    private Uri shortLink;

    /**
     * When true, initData plays videoUrl through the HTTP cache proxy and shows cache progress;
     * when false, it plays videoUrl directly. setupDefaults sets it before initData reads it.
     */
    private boolean useLocalVideo = true;
    /**
     * Starts true and can only be cleared, by checkFunEnabled. It chooses whether the use button
     * opens the editor or takes the share path.
     */
    private boolean funEnabled = true;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Joined to configPrefix to form the remote key. For example, package "a.b.c" gives
     * "a_b_c_fun_enabled".
     */
    private final String funKey = "fun_enabled";
    private String configPrefix;
    private ImageView moreImage;
    private TextView moreButton;
    /**
     * Null until loadTemplate succeeds; openEditor starts another fetch while it is still null.
     */
    private TemplateBean template;

    /**
     * Stops openEditor from starting a second fetch while one is in flight; both callbacks clear
     * it.
     */
    private boolean loadingTemplate = false;
    /**
     * Kept so the share button's touch handler can reattach the pulse if the view no longer holds
     * an animation.
     */
    private ScaleAnimation pulseAnimation;

    //权限
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    /**
     * 获取应用名称
     */
    public static synchronized String getAppName(Context context) {
        // Resolves the label resource of this package's application info. If the lookup throws,
        // for example when labelRes is 0 because the label is not a resource, it returns null, and
        // the permission dialog text then shows "null".
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = info.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /** 加载模板 */
    private void loadTemplate() {
        // Set before the request so openEditor does not start a duplicate fetch; the success and
        // error callbacks both clear it.
        loadingTemplate = true;
        FormworkApi.fetchDetail(templateId, new FormworkApi.Callback() {
            @Override
            public void onSuccess(String result) {
                loadingTemplate = false;
                TemplateParam param = new Gson().fromJson(result, TemplateParam.class);
                // A non-zero code counts as failure; message 6 routes the failure toast through
                // the main-thread handler, whatever thread runs this callback.
                if (param.getCode() != 0) {
                    handler.sendEmptyMessage(6);
                    return;
                }
                // The stored template is what openEditor later hands to the editor screen.
                template = param.getData();
                if (template == null) {
                    handler.sendEmptyMessage(6);
                    return;
                }
                // The counters are copied into fields on the main thread, where taps on like or
                // share change them, so that later taps adjust the server values. The text views
                // are only touched inside runOnMain.
                if (loveText != null) {
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            likeCount = template.getLikeRecord();
                            shareCount = template.getShareRecord();
                            // Alpha is set to 0 before the text changes so fadeIn animates each
                            // counter from invisible to fully shown.
                            loveText.setAlpha(0F);
                            loveText.setText(MediaUtils.formatCount(likeCount));
                            fadeIn(loveText);
                            shareText.setAlpha(0F);
                            shareText.setText(MediaUtils.formatCount(shareCount));
                            fadeIn(shareText);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // Clearing the flag lets a later tap on use retry the fetch through openEditor.
                loadingTemplate = false;
                handler.sendEmptyMessage(6);
                e.printStackTrace();
            }
        });
    }

    /**
     * Needs initViews to have run first, because it uses shareButton, titleText, loadingDialog,
     * videoView, progressBar and coverImage.
     */
    private void initData() {
        String packageName = getPackageName();
        // For example, "com.x.y" becomes "com_x_y", which checkFunEnabled searches for among the
        // remote keys.
        configPrefix = packageName.replace(".", "_");

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The fetch is asynchronous, so funEnabled stays true until the completion callback runs
        // checkFunEnabled; a tap on use before then takes the editor path.
        fetchRemoteConfig();

        // Must run before the branch below and before loadTemplate, because it overwrites
        // templateId, videoUrl, templateName and useLocalVideo.
        setupDefaults();

        ShadowDrawable.apply(shareButton, Color.parseColor("#FFAE00"),
                MediaUtils.dpToPx(this, 25),
                Color.parseColor("#57000000"),
                MediaUtils.dpToPx(this, 4),
                0, 2);

        titleText.setSelected(true);
        titleText.setText(templateName);
        // In the proxy path the loading dialog stays up until the first prepare, and the cache
        // listener drives the progress bar from 0 to 100, hiding it at 100.
        if (useLocalVideo) {
            loadingDialog.show();
            coverImage.setImageResource(R.mipmap.cover);
            HttpProxyCacheServer proxy = MyApplication.getProxy(this);
            String playUrl = proxy.getProxyUrl(videoUrl);
            videoView.setVideoPath(playUrl);
            proxy.registerCacheListener(new CacheListener() {
                @Override
                public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                    progressBar.setProgress(percentsAvailable);
                    if (percentsAvailable >= 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, videoUrl);
        } else {
            // No cache progress exists in this path, so the bar is hidden at once.
            progressBar.setVisibility(View.GONE);
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
        // When offline, only the toast appears and template stays null until openEditor retries.
        if (MediaUtils.isNetworkAvailable(this)) {
            loadTemplate();
        } else {
            handler.sendEmptyMessage(4);
        }
        startPulseAnimation();
    }

    // 加载界面
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // All views are looked up here because the listeners below and initData both dereference
        // them.
        titleText = findViewById(R.id.main_title);
        videoView = findViewById(R.id.main_video);
        statusIcon = findViewById(R.id.main_status);
        loveIcon = findViewById(R.id.main_love_img);
        loveText = findViewById(R.id.main_love_text);
        createText = findViewById(R.id.main_create_text);
        shareIcon = findViewById(R.id.main_share_img);
        shareText = findViewById(R.id.main_share_text);
        silenceIcon = findViewById(R.id.main_silence);
        useButton = findViewById(R.id.main_btn_use);
        shareButton = findViewById(R.id.main_btn_shape);
        coverImage = findViewById(R.id.main_cover);
        progressBar = findViewById(R.id.main_progress);
        moreImage = findViewById(R.id.main_more);
        moreButton = findViewById(R.id.main_more_btn);

        String createCase = "<font color='#5b5b5b'>Make your</font>"
                + "<font color='#1e1e1e' > <b>Festival Greeting Video </b></font>"
                + "<font color='#5b5b5b'>through</font>"
                + "<font color='#1e1e1e' > <b>VideoApp \uD83D\uDC49</b></font>";
        createText.setText(Html.fromHtml(createCase));

        // Reveals the hidden "more" button; a tap on the video or a release on the button hides it
        // again.
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButton.setVisibility(View.VISIBLE);
            }
        });
        // Scales to 0.8 on press and back on release, then opens the document link in a viewer and
        // hides itself. Returning true consumes every event, so no click events reach the view.
        moreButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moreButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        moreButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("https://docs.google.com/document/d/example-document");
                        intent.setData(uri);
                        startActivity(intent);
                        moreButton.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });

        // Runs on each prepare: only the first one starts playback, dismisses the loading dialog
        // and hides the cover. Every prepare reapplies mute and logs the prepared event with the
        // template id.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoPrepared = true;
                mediaPlayer = mp;
                if (firstPlay) {
                    mp.start();
                    loadingDialog.dismiss();
                    coverImage.setVisibility(View.GONE);
                    firstPlay = false;
                }
                // The captured player may be a new instance, so the stored mute state is applied
                // to it again.
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                }
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConfig.paramTemplateId, templateId);
                MediaUtils.logEvent(params, AppConfig.eventVideoPrepared);
            }
        });
        // Restarting from completion makes the preview loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
        // On release, a visible "more" button is dismissed first. Otherwise, once prepared, the
        // tap toggles between play and pause, and statusIcon is shown only while paused.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (moreButton.getVisibility() == View.VISIBLE) {
                            moreButton.setVisibility(View.GONE);
                        } else if (videoPrepared) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                statusIcon.setVisibility(View.VISIBLE);
                            } else {
                                videoView.start();
                                statusIcon.setVisibility(View.GONE);
                                if (coverImage.getVisibility() == View.VISIBLE) {
                                    coverImage.setVisibility(View.GONE);
                                }
                            }
                        }
                }
                return true;
            }
        });
        // Buffering start and end show and hide the loading dialog; returning false leaves the
        // event unhandled for other handling.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingDialog.show();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingDialog.dismiss();
                }
                return false;
            }
        });

        // The pulse is cancelled while the finger is down and restarted on release. The share
        // itself runs at most once per second, because actionEnabled is cleared and message 1
        // restores it 1000 ms later.
        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shareButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        if (shareButton.getAnimation() != null) {
                            shareButton.getAnimation().cancel();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        shareButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        if (shareButton.getAnimation() != null) {
                            shareButton.getAnimation().start();
                        } else if (pulseAnimation != null) {
                            shareButton.setAnimation(pulseAnimation);
                            shareButton.startAnimation(pulseAnimation);
                        }
                        if (actionEnabled) {
                            actionEnabled = false;
                            shareToPlatform(false);
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                }
                return true;
            }
        });
        // When funEnabled is true, the editor opens only once both storage permissions are
        // granted. The request uses code 0, which onRequestPermissionsResult checks. When
        // funEnabled is false, the button instead follows the same debounced share path as
        // shareButton, with isUse set to true.
        useButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        useButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        useButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // Pauses playback before the screen is left for the editor or the share
                        // flow.
                        if (videoPrepared && videoView.isPlaying()) {
                            videoView.pause();
                            statusIcon.setVisibility(View.VISIBLE);
                        }
                        if (funEnabled) {
                            // The runtime check applies only on API 23 and above; below that the
                            // code goes straight to openEditor.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int readState = ContextCompat.checkSelfPermission(MainActivity.this, permissions[0]);
                                int writeState = ContextCompat.checkSelfPermission(MainActivity.this, permissions[1]);
                                if (readState != PackageManager.PERMISSION_GRANTED || writeState != PackageManager.PERMISSION_GRANTED) {
                                    // Returns before openEditor; onRequestPermissionsResult
                                    // continues the flow for request code 0.
                                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 0);
                                    return true;
                                }
                            }
                            openEditor();
                        } else {
                            if (actionEnabled) {
                                actionEnabled = false;
                                shareToPlatform(true);
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                        break;
                }
                return true;
            }
        });

        // These three views share the activity's onClick, which switches on the view id.
        loveIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        silenceIcon.setOnClickListener(this);

        // The first back press posts message 2, which arms exit and shows a toast, and message 3
        // three seconds later, which disarms it. For example, presses at 0 s and 2 s finish the
        // activity, while presses at 0 s and 4 s only arm exit again.
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                if (unlocked) {
                    loadingDialog.dismiss();
                    finish();
                } else {
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessageDelayed(3, 3000);
                }
            }
        });

        promptDialog = new PromptDialog(this);
        promptDialog.setOnConfirmListener(new PromptDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                promptDialog.dismiss();
                // The user confirmed although the target package is absent, so the event is logged
                // with installed "false" and source "use" before the link opens.
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConfig.paramTemplateId, templateId);
                params.put(AppConfig.paramSource, AppConfig.sourceUse);
                params.put(AppConfig.paramInstalled, "false");
                MediaUtils.logEvent(params, AppConfig.eventOpenApp);
                openShortLink();
            }
        });
    }

    private void postLike() {
        // Fire-and-forget: both results are ignored, so the local count stays raised even if the
        // request fails.
        FormworkApi.like(templateId, new FormworkApi.Callback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void playLoveAnimation() {
        // Runs before onClick flips liked, so unliking shows the white heart and liking shows the
        // red one.
        if (liked) {
            loveIcon.setImageResource(R.mipmap.love_white);
        } else {
            loveIcon.setImageResource(R.mipmap.love_red);
        }
        loveAnimator = new AnimatorSet();
        // Six float animators on the same set scale both axes from 1.0 up to 1.5, down to 0.8 and
        // back to 1.0.
        loveAnimator.play(AnimatorUtils.createFloatAnimator(loveIcon, "scaleX", 1.0f, 1.5f, 100, 0))
                .with(AnimatorUtils.createFloatAnimator(loveIcon, "scaleY", 1.0f, 1.5f, 100, 0))
                .with(AnimatorUtils.createFloatAnimator(loveIcon, "scaleX", 1.5f, 0.8f, 100, 100))
                .with(AnimatorUtils.createFloatAnimator(loveIcon, "scaleY", 1.5f, 0.8f, 100, 100))
                .with(AnimatorUtils.createFloatAnimator(loveIcon, "scaleX", 0.8f, 1.0f, 150, 200))
                .with(AnimatorUtils.createFloatAnimator(loveIcon, "scaleY", 0.8f, 1.0f, 150, 200));
        loveAnimator.start();
        // Added after start, but the end callback runs later on the main thread, so it still
        // clears loveAnimator and re-enables heart taps.
        loveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loveAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Returns the lowercase hex MD5 of the text's bytes in the platform default charset, 32
     * characters long; null or empty input gives "". Each byte is masked to 0 to 255 and padded to
     * two digits, so -1 becomes "ff" and 10 becomes "0a".
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        // The heart updates the count as a plain number rather than through formatCount; only
        // liking posts to the server.
        switch (view.getId()) {
            case R.id.main_love_img:
                if (loveAnimator == null && likeCount >= 0) {
                    if (liked) {
                        playLoveAnimation();
                        liked = false;
                        loveText.setText(String.valueOf(--likeCount));
                    } else {
                        playLoveAnimation();
                        liked = true;
                        loveText.setText(String.valueOf(++likeCount));
                        postLike();
                    }
                }
                break;
            case R.id.main_share_img:
                // Opens the system chooser with request code 32. onActivityResult then counts a
                // share on return, whatever the result code.
                if (shareCount >= 0 && actionEnabled) {
                    actionEnabled = false;
                    if (videoPrepared && videoView.isPlaying()) {
                        videoView.pause();
                        statusIcon.setVisibility(View.VISIBLE);
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The text is the message, a space, AppConfig.shareLinkPrefix and then
                    // shareUrl.
                    String text = shareMessage + " " + AppConfig.shareLinkPrefix + shareUrl;
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivityForResult(Intent.createChooser(shareIntent,
                            getResources().getString(R.string.share_title)), 32);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
            case R.id.main_silence:
                // This toggles: if muted, sound turns on, otherwise it turns off.
                if (muted) {
                    setSoundOn(true);
                } else {
                    setSoundOn(false);
                }
                break;
        }
    }

    private void startPulseAnimation() {
        // Scales from 1 to 1.1 around the view's centre for 750 ms, then reverses, forever, so one
        // full pulse takes 1.5 s.
        pulseAnimation = new ScaleAnimation(1f, 1.1f,
                1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(750);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        shareButton.setAnimation(pulseAnimation);
        shareButton.startAnimation(pulseAnimation);
    }

    private void fadeIn(TextView view) {
        // Animates alpha from 0 to 1 over 500 ms; callers set alpha to 0 first.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim.setDuration(500);
        anim.start();
    }

    private void openEditor() {
        // With a template, it resets media state, applies the template, creates a fresh storage
        // directory in the global AppConfig.storageDir and starts FilesActivity with the template.
        // Without one, it refetches if online and idle, and shows a toast either way.
        if (template != null) {
            MediaUtils.clearCaches();
            MediaUtils.applyTemplate(template);
            // Keeps the characters after the seventh: a 13-digit value such as "1234567890123"
            // gives "890123", so the suffix repeats every 10^6 ms, about 16.7 minutes.
            String time = String.valueOf(System.currentTimeMillis()).substring(7);
            AppConfig.storageDir = FileUtils2.getDirectory(MainActivity.this, 4) + time;
            File file = new File(AppConfig.storageDir);
            // The result of mkdirs is not checked; the editor is started either way.
            if (!file.exists()) {
                file.mkdirs();
            }
            Intent intent = new Intent(MainActivity.this, FilesActivity.class);
            intent.putExtra("templateBean", template);
            startActivity(intent);
        } else {
            if (MediaUtils.isNetworkAvailable(this)) {
                if (!loadingTemplate) {
                    loadTemplate();
                }
                handler.sendEmptyMessage(5);
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    private void setSoundOn(boolean soundOn) {
        // Volume, muted and the icon change only when a player exists, so the flag and the icon
        // stay in step with the real volume.
        if (mediaPlayer != null) {
            if (soundOn) {
                muted = false;
                mediaPlayer.setVolume(1, 1);
                silenceIcon.setImageResource(R.mipmap.volume_up);
            } else {
                muted = true;
                mediaPlayer.setVolume(0, 0);
                silenceIcon.setImageResource(R.mipmap.volume_off);
            }
        }
    }

    private void setupDefaults() {
        // Overrides the field initializers every time initData runs.
        templateId = "1464";
        shareMessage = "Wow, so easy! I made an interesting video with just 1 click.";
        shareUrl = "wQcxO5SI";
        templateName = "Love is always sweet";
        useLocalVideo = false;
        if (useLocalVideo) {
            videoUrl = "https://cdn.videoapp.example/formwork/preview/2021/11/17/video.76444355-5f72-417a-969d-4f8c1b503e02.1637143867247.mp4";
        } else {
            // Copies the bundled video.mp4 into the cache directory. If the copy fails, videoUrl
            // keeps its initializer value and initData plays that directly.
            String cacheDir = MediaUtils.getCacheDirectory(this);
            if (AssetCopier.copyAsset(this, cacheDir, "video.mp4")) {
                videoUrl = cacheDir + "/video.mp4";
            }
        }
    }

    private void shareToPlatform(boolean isUse) {
        // Pauses the preview first so it does not keep playing behind the opened link or dialog.
        if (videoPrepared && videoView.isPlaying()) {
            videoView.pause();
            statusIcon.setVisibility(View.VISIBLE);
        }
        String link = "https://www.google.com?id=" + templateId;
        // buildDynamicLink assembles the long link locally and synchronously, so shortLink is
        // ready before either branch below uses it.
        shortLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://videoapp.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.videoapp").build())
                .buildDynamicLink().getUri();

        String pkgName = "com.example.videoapp";
        // Installed: log with source "use" or "share" and open the link. Not installed: the use
        // action asks first through promptDialog, while sharing logs installed "false" and opens
        // the link directly.
        if (MediaUtils.isPackageInstalled(this, pkgName)) {
            HashMap<String, String> params = new HashMap<>();
            params.put(AppConfig.paramTemplateId, templateId);
            if (isUse) {
                params.put(AppConfig.paramSource, AppConfig.sourceUse);
            } else {
                params.put(AppConfig.paramSource, AppConfig.sourceShare);
            }
            params.put(AppConfig.paramInstalled, "true");
            MediaUtils.logEvent(params, AppConfig.eventOpenApp);
            openShortLink();
        } else {
            if (isUse) {
                promptDialog.show();
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConfig.paramTemplateId, templateId);
                params.put(AppConfig.paramSource, AppConfig.sourceShare);
                params.put(AppConfig.paramInstalled, "false");
                MediaUtils.logEvent(params, AppConfig.eventOpenApp);
                openShortLink();
            }
        }
    }

    private void checkFunEnabled() {
        // Scans the keys for one containing configPrefix, then reads the fun key once and stops.
        // If no key matches, funEnabled stays unchanged. If a key matches but the fun key is
        // missing, getBoolean returns false and disables it.
        Map<String, FirebaseRemoteConfigValue> all = remoteConfig.getAll();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : all.entrySet()) {
            if (entry.getKey().contains(configPrefix)) {
                boolean enabled = remoteConfig.getBoolean(configPrefix + "_" + funKey);
                if (!enabled) {
                    funEnabled = false;
                }
                break;
            }
        }
    }

    private void openShortLink() {
        // The cover is shown before leaving so it covers the video on return. Exceptions from
        // startActivity, such as no app handling the link, are caught and printed.
        try {
            coverImage.setVisibility(View.VISIBLE);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(shortLink);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRemoteConfig() {
        // The callback runs on completion whether the fetch succeeded or failed, so
        // checkFunEnabled may read defaults or previously activated values. Passing the activity
        // scopes the listener to its lifecycle.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                checkFunEnabled();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 32 is the share chooser started from the share icon in onClick.
        if (requestCode == 32) {
            updateShareCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before initViews finds views, and initViews
        // must run before initData uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-visible dialog on destroy keeps it from outliving its window.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 comes from the use button. Indexes 0 and 1 match the order of the permissions
        // array, and the catch absorbs an index error if grantResults arrives empty.
        if (requestCode == 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openEditor();
                    } else {
                        // 没有权限
                        new PermissionDialog(MainActivity.this, R.layout.new_dialog_permission)
                                .setTitleText(null)
                                .setMessageText("Please allow " + getAppName(getApplicationContext()) + " to access album permission to add video clips and photos")
                                .setNegativeText("CANCEL").setPositiveText("SETTINGS").setOnButtonClickListener(new PermissionDialog.OnButtonClickListener() {
                            @Override
                            public void onPositiveClick(PermissionDialog dialog) {
                                // 打开应用管理界面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The application details settings screen for this package, where
                                // the user can grant storage access by hand.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(PermissionDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume after preparation seeks to 1000 ms and pauses, showing the status icon.
        // While videoPrepared is still false, nothing happens.
        if (videoPrepared) {
            videoView.seekTo(1000);
            videoView.pause();
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    public void updateShareCount() {
        // The count rises on the calling thread and the text updates on the UI thread as a plain
        // number, for example 9 becomes "10". postShare is called even when shareText is null.
        if (shareText != null) {
            ++shareCount;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareCount > 0) {
                        shareText.setText(String.valueOf(shareCount));
                    }
                }
            });
        }
        postShare();
    }

    private void postShare() {
        // Fire-and-forget: the results are ignored, so a failed request does not undo the local
        // increment.
        FormworkApi.share(templateId, new FormworkApi.Callback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
