/*
 * Plays numbered episodes of one video title through a local caching HTTP proxy, with an
 * adjustable overlay drawn by RasterView on top of the video. onCreate reads the title, server
 * key, episode count and a JSON server map from the launching intent, builds the episode buttons
 * and starts episode 1. Every episode choice goes through playVideoByEpisode, which checks the
 * membership fields on Myaplctn, builds the URL from the server map, routes it through the proxy
 * and arms an 8-second timeout that the prepared and error listeners cancel. The overlay settings
 * live in fields and in RasterView, are written to SharedPreferences on most changes and are
 * restored in onCreate. Blink mode is a Runnable on a main-thread Handler that keeps re-posting
 * itself until it is stopped.
 */
package com.example.xyyeye.xlvideo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheException;
import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;
import com.example.xyyeye.gxvideo.RasterView;
import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.util.Common;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;

public class VideoPlayActivity extends AppCompatActivity {

    private static final String TAG = "VideoPlayWithRaster";

    // ==================== 视频播放核心属性 ====================
    private VideoView vvVideoPlay;
    private FlexboxLayout llEpisodeList;
    private TextView tvPlayTitle, tvLoadingTip;
    private Button btnFullScreen, btnExitFullScreen, btnFloatEpisode;
    private FrameLayout videoContainer;
    private LinearLayout titleBar, episodeContainer, floatControls;
    private String videoTitle;
    private String serverKey;
    private int episodes;
    /**
     * Maps a server key to a base URL that the title and episode are appended to. getIntentData
     * clears it and may replace it with a new map parsed from JSON, so other code should read this
     * field and not keep its own reference.
     */
    private Map<String, String> serverMap = new HashMap<>();
    /**
     * Created lazily by getVideoCacheProxy and shut down in onDestroy; every playback URI is
     * passed through it.
     */
    private HttpProxyCacheServer videoCacheProxy;
    /**
     * Runs on the main looper, so the timeout Runnable can touch views directly.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the pending load-timeout check for the current episode so that the next episode, the
     * listeners and onDestroy can cancel exactly that post.
     */
    private Runnable timeoutRunnable;
    private static final org.apache.commons.logging.Log log = LogFactory.getLog(VideoPlayActivity.class);

    // ==================== 光栅相关核心属性 ====================


    private RasterView rasterView;
    /**
     * The overlay master switch. It is restored from preferences and decides whether blinking may
     * run; blinkRunnable stops itself once this turns false.
     */
    private boolean isRasterRunning = true;
    /**
     * The current overlay colour as a hex string. Blink mode overwrites it on each step, so the
     * value saved next is the last colour that was shown.
     */
    private String rasterColor = "#ff0000";
    /**
     * Overlay level, kept between 1 and 10 by the settings dialog buttons.
     */
    private int rasterLevel = 5;
    /**
     * Guards startBlinking against starting a second blink loop. stopBlinking clears it, and
     * blinkRunnable clears it when it ends itself.
     */
    private boolean isBlinking = false;

    // 闪烁控制
    private Handler blinkHandler = new Handler(Looper.getMainLooper());
    /**
     * One blink step lasts this long. Each colour is shown for one step and hidden for one step,
     * so the eight colours take 8 × 2 × 500 ms = 8 s to come round again.
     */
    private static final int BLINK_INTERVAL = 500; // 闪烁间隔(毫秒)
    /**
     * Index into availableColors of the colour blinking is on. It wraps with a modulo, so with
     * eight entries it goes 7 → 0.
     */
    private int displayedColorIndex = 0;
    // 闪烁时依次切换的颜色
    private  List<ColorItem> availableColors = new ArrayList<ColorItem>() {
        {
            // List order is the blink order. findColorIndex falls back to index 0, so this first
            // entry is also the colour used for any saved value that is not in the list.
            add(new ColorItem("#ff0000", "红色"));
            add(new ColorItem("#ffffff", "白色"));
            add(new ColorItem("#000000", "黑色"));
            add(new ColorItem("#0000ff", "蓝色"));
            add(new ColorItem("#00ff00", "绿色"));
            add(new ColorItem("#ffff00", "黄色"));
            add(new ColorItem("#00ffff", "青色"));
            add(new ColorItem("#ff00ff", "紫色"));
        }
    };

    // ==================== 全局未捕获异常处理：忽略缓存代理关闭socket时的异常 ====================
    static {
        // Installed once, when the class loads, and it applies to every thread in the process, not
        // just this screen. ProxyCacheException failures whose message mentions closing the socket
        // input stream or ENOTCONN are dropped without a trace. Every other uncaught exception is
        // logged here and passed on to the handler that was installed before.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (e instanceof ProxyCacheException && e.getMessage() != null
                    && (e.getMessage().contains("Error closing socket input stream")
                    || e.getMessage().contains("ENOTCONN"))) {
                return;
            }
            Log.e("VideoCache", "Uncaught exception", e);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, e);
            }
        });
    }

    // 光栅颜色项
    private static class ColorItem {
        /**
         * Hex code passed to Color.parseColor when blinking reaches this entry.
         */
        String colorCode;
        String colorName;

        ColorItem(String colorCode, String colorName) {
            this.colorCode = colorCode;
            this.colorName = colorName;
        }
    }

    /**
     * Sets up views, the proxy and the overlay, then starts playback. The order of steps matters:
     * the views have to be found before initLayoutByOrientation and initVideoView use them, and
     * intent data has to be read before the episode buttons and the first URL can be built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // 初始化缓存代理
        videoCacheProxy = getVideoCacheProxy();
        // Shows the up arrow. onOptionsItemSelected finishes the activity for any item, this one
        // included.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 初始化界面元素（视频核心+UI控件）
        titleBar = findViewById(R.id.title_bar);
        videoContainer = findViewById(R.id.video_container);
        episodeContainer = findViewById(R.id.episode_container);
        floatControls = findViewById(R.id.float_controls);
        btnFloatEpisode = findViewById(R.id.btn_float_episode);
        btnFullScreen = findViewById(R.id.btn_fullscreen);
        btnExitFullScreen = findViewById(R.id.btn_exit_fullscreen);

        // 初始化核心功能
        initLayoutByOrientation(getResources().getConfiguration().orientation);
        // Binds the player views and the listeners before any URI is set, so the first prepare or
        // error event from playVideoByEpisode(1) is handled.
        initVideoView();

        // 初始化光栅功能
        initRasterView();

        // 获取动态参数并播放视频
        getIntentData();
        // Without a title or a server key no URL can be built, so the screen closes at once.
        if (TextUtils.isEmpty(videoTitle) || TextUtils.isEmpty(serverKey)) {
            Toast.makeText(this, "视频信息异常，无法播放😥", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Draws at least one button even when the count is 0 or negative. For example, an episodes
        // value of 0 still gives a single button for episode 1.
        generateEpisodeButtons(Math.max(episodes, 1));
        // If the membership check fails, this first call only shows the membership prompt.
        playVideoByEpisode(1);

        // 加载光栅配置并启动效果
        loadRasterSettings();
        // 初始化光栅按钮文字
        Button toggleBtn = findViewById(R.id.toggle_raster_btn);
        // Set after loadRasterSettings because the saved on/off state may differ from the field's
        // default.
        toggleBtn.setText(isRasterRunning ? "关闭光栅" : "开启光栅");
    }

    // ==================== 视频播放核心方法 ====================
    private void initLayoutByOrientation(int orientation) {
        // Portrait shows the title bar and the inline episode list with system bars visible. Every
        // other orientation hides both, shows the floating controls and goes immersive.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setBackgroundColor(Color.parseColor("#FFEB3B"));
            episodeContainer.setVisibility(View.VISIBLE);
            floatControls.setVisibility(View.GONE);
            showSystemUI();
        } else {
            titleBar.setVisibility(View.GONE);
            episodeContainer.setVisibility(View.GONE);
            floatControls.setVisibility(View.VISIBLE);
            hideSystemUI();
        }
    }

    /**
     * Wires the full-screen buttons, the floating episode button and the player callbacks that end
     * the loading state.
     */
    private void initVideoView() {
        vvVideoPlay = findViewById(R.id.vv_video_play);
        tvPlayTitle = findViewById(R.id.tv_play_title);
        tvLoadingTip = findViewById(R.id.tv_loading_tip);
        llEpisodeList = findViewById(R.id.ll_episode_list);

        View.OnClickListener fullScreenListener = v -> toggleFullScreen();
        btnFullScreen.setOnClickListener(fullScreenListener);
        btnExitFullScreen.setOnClickListener(fullScreenListener);
        btnFloatEpisode.setOnClickListener(v -> showEpisodeDialog());

        // A successful prepare cancels the pending timeout and hides the tip, so the timeout check
        // sees the tip gone even if it has already been dequeued.
        vvVideoPlay.setOnPreparedListener(mp -> {
            if (timeoutRunnable != null) timeoutHandler.removeCallbacks(timeoutRunnable);
            tvLoadingTip.setVisibility(View.GONE);
            // Scales the video to fill the view and crops any overflow instead of letterboxing it.
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mp.start();
        });

        // Maps the MediaPlayer error code to a message. MEDIA_ERROR_SERVER_DIED and
        // MEDIA_ERROR_UNKNOWN each get their own text, and any other code falls to the network
        // message.
        vvVideoPlay.setOnErrorListener((mp, what, extra) -> {
            if (timeoutRunnable != null) timeoutHandler.removeCallbacks(timeoutRunnable);
            tvLoadingTip.setVisibility(View.GONE);
            String errorMsg;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    errorMsg = "媒体服务异常，请重启APP";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    errorMsg = "视频无法播放（格式不支持或地址无效）";
                    break;
                default:
                    errorMsg = "视频加载失败，请检查网络";
                    break;
            }
            Toast.makeText(VideoPlayActivity.this, errorMsg + " 😥", Toast.LENGTH_SHORT).show();
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and only the toast appears.
            return true;
        });
    }

    /**
     * Asks for the opposite of the current orientation. The layout itself changes in
     * onConfigurationChanged when the new configuration arrives.
     */
    private void toggleFullScreen() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The immersive-sticky flags let a swipe show the bars for a moment and then hide them again.
     * FLAG_FULLSCREEN also hides the status bar at the window level.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // Must be cleared again in showSystemUI, or portrait would keep the status bar hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Builds the floating episode picker used in landscape, where the inline list is hidden.
     */
    private void showEpisodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_episode, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // The window attributes are read and set after show(), sized from the screen. For example,
        // 1080 × 2340 px gives 972 × 1638 px.
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            lp.width = (int) (displayMetrics.widthPixels * 0.9);
            lp.height = (int) (displayMetrics.heightPixels * 0.7);
            window.setAttributes(lp);
        }

        FlexboxLayout dialogEpisodeList = dialogView.findViewById(R.id.dialog_episode_list);
        Button btnCloseDialog = dialogView.findViewById(R.id.close_episode_dialog);

        generateEpisodeButtonsForDialog(dialogEpisodeList, dialog);

        btnCloseDialog.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Like generateEpisodeButtons but smaller, and each click also dismisses the dialog.
     */
    private void generateEpisodeButtonsForDialog(FlexboxLayout episodeList, AlertDialog dialog) {
        episodeList.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dp = dm.density;

        int itemWidth = (int) (60 * dp);
        int itemHeight = (int) (36 * dp);
        int margin = (int) (3 * dp);

        // Uses episodes as it is, without the minimum of 1 that onCreate applies, so a count of 0
        // or less leaves the dialog list empty.
        for (int i = 1; i <= episodes; i++) {
            TextView episodeBtn = new TextView(this);
            episodeBtn.setText(i + "集");
            episodeBtn.setTag(i);
            episodeBtn.setGravity(Gravity.CENTER);
            episodeBtn.setTextSize(14);
            episodeBtn.setTextColor(Color.parseColor("#FFFFFF"));
            episodeBtn.setBackgroundResource(R.drawable.bg_episode_button);

            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(itemWidth, itemHeight);
            params.setMargins(margin, margin, margin, margin);
            episodeBtn.setLayoutParams(params);
            episodeBtn.setPadding(4, 0, 4, 0);

            final int episodeNum = i;
            episodeBtn.setOnClickListener(v -> {
                playVideoByEpisode(episodeNum);
                dialog.dismiss();
            });

            episodeList.addView(episodeBtn);
        }
    }

    /**
     * Called when the system hands this activity a configuration change instead of recreating it.
     * The layout is rebuilt to match the new orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayoutByOrientation(newConfig.orientation);
    }

    /**
     * Hides the system bars again whenever the window gets focus back in landscape, for example
     * after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
        }
    }

    /**
     * A missing title or key becomes an empty string, a missing episode count becomes 10, and the
     * server map is rebuilt from the "serverMapJson" extra.
     */
    private void getIntentData() {
        // 1. 取videoTitle
        videoTitle = getIntent().getStringExtra("videoTitle") == null ? "" : getIntent().getStringExtra("videoTitle");
        // 2. 取serverKey
        serverKey = getIntent().getStringExtra("serverKey") != null ? getIntent().getStringExtra("serverKey") : "";
        // 3. 取集数
        episodes = getIntent().getIntExtra("episodes", 10);
        // 彻底清空 serverMap，再接收新数据
        serverMap.clear();
        // 4. 取Map（先存JSON，再转Map）
        String serverMapJson = getIntent().getStringExtra("serverMapJson");

        // If the JSON is empty or fails to parse, serverMap stays as the cleared empty map.
        // playVideoByEpisode then reports missing server configuration.
        if (!TextUtils.isEmpty(serverMapJson)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                // Replaces the map object instead of filling the cleared one, so the field points
                // to whatever Gson returns.
                serverMap = gson.fromJson(serverMapJson, type);
                Log.e("VideoPlayActivity", "成功接收动态 serverMap：" + serverMap);

            } catch (Exception e) {
                Log.e("VideoPlayActivity", "解析 serverMap 失败：" + e.getMessage());
            }
        } else {
            Log.e("VideoPlayActivity", "未接收到 serverMap，无法拼接视频地址");
        }

        tvPlayTitle.setText(TextUtils.isEmpty(videoTitle) ? "精彩视频" : videoTitle);
    }


    /**
     * Fills the inline list with buttons numbered 1 to totalEps. Sizes are in dp: at density 3.0 a
     * button is 240 × 120 px with a 12 px margin.
     */
    private void generateEpisodeButtons(int totalEps) {
        llEpisodeList.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dp = dm.density;

        int btnWidth = (int) (80 * dp);
        int btnHeight = (int) (40 * dp);
        int btnMargin = (int) (4 * dp);

        for (int i = 1; i <= totalEps; i++) {
            TextView episodeBtn = new TextView(this);
            episodeBtn.setText(i + "集");
            episodeBtn.setTag(i);
            episodeBtn.setGravity(Gravity.CENTER);
            episodeBtn.setTextSize(16);
            episodeBtn.setTextColor(Color.parseColor("#FFFFFF"));
            episodeBtn.setBackgroundResource(R.drawable.bg_episode_button);

            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(btnWidth, btnHeight);
            params.setMargins(btnMargin, btnMargin, btnMargin, btnMargin);
            episodeBtn.setLayoutParams(params);
            episodeBtn.setPadding(4, 0, 4, 0);

            final int episodeNum = i;
            episodeBtn.setOnClickListener(v -> playVideoByEpisode(episodeNum));

            llEpisodeList.addView(episodeBtn);
        }
    }

    // 会员有效时播放指定集数，否则提示开通
    private void playVideoByEpisode(int episodeNum) {
       // Plays only when Myaplctn.vip is above 9 and Myaplctn.viptime, read as seconds and
       // multiplied by 1000L to compare with currentTimeMillis, is now or later. Any other case
       // shows the membership prompt and loads nothing.
       if(Myaplctn.vip>9 && Myaplctn.viptime*1000L - System.currentTimeMillis()>=0){
        // Cancels the previous episode's timeout so it cannot report on the new load.
        if (timeoutRunnable != null) timeoutHandler.removeCallbacks(timeoutRunnable);
        if (vvVideoPlay.isPlaying()) vvVideoPlay.stopPlayback();

        tvLoadingTip.setVisibility(View.VISIBLE);
        tvLoadingTip.setText("正在加载视频...");

        // An empty result means the title, the key or the map entry is missing. The message is
        // chosen by whether the map is empty at all or only lacks this key.
        String videoPlayUrl = getVideoPlayUrl(videoTitle, episodeNum, serverKey);
        if (TextUtils.isEmpty(videoPlayUrl)) {
            tvLoadingTip.setVisibility(View.GONE);
            String errorMsg = serverMap.isEmpty() ? "未获取到服务器地址配置，请检查网络" : "视频地址拼接失败，请联系管理员";
            Toast.makeText(this, errorMsg + " 😥", Toast.LENGTH_SHORT).show();
            tvLoadingTip.setText(errorMsg);
            return;
        }

        try {
            // Playback goes through the local proxy URL, not the remote one, so the data passes
            // through the on-disk cache.
            String cacheProxyUrl = videoCacheProxy.getProxyUrl(videoPlayUrl);
            Log.e("VideoPlay", "缓存代理URL: " + cacheProxyUrl);

            vvVideoPlay.setVideoURI(Uri.parse(cacheProxyUrl));
            vvVideoPlay.requestFocus();

            // Fires only if the loading tip is still visible, that is, neither the prepared nor
            // the error listener has run within the delay.
            timeoutRunnable = () -> {
                if (tvLoadingTip != null && tvLoadingTip.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, "视频加载超时，请检查网络或联系客服 😥", Toast.LENGTH_SHORT).show();
                    tvLoadingTip.setText("视频加载超时，请检查网络或联系客服 😥");
                    if (vvVideoPlay != null && vvVideoPlay.isPlaying()) {
                        vvVideoPlay.stopPlayback();
                    }
                }
            };
            // 8000 ms after the URI is set.
            timeoutHandler.postDelayed(timeoutRunnable, 8000);
        } catch (Exception e) {
            // A failure here leaves no load in progress, so the timeout and the tip are cleared
            // straight away.
            if (timeoutRunnable != null) timeoutHandler.removeCallbacks(timeoutRunnable);
            tvLoadingTip.setVisibility(View.GONE);
            Log.e("VideoPlay", "播放异常", e);
            Toast.makeText(this, "视频加载异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
       }else {
           // Sets the shared text in Common before building the dialog, so Dialogaddweixin is
           // shown with this message.
           Toast.makeText(this,"开通会员后，才可观看完整视频哦～",Toast.LENGTH_SHORT).show();
           Common.dialogcontent="您还未开通权限，请开通权限后使用";
            new Dialogaddweixin(this,R.style.dialog,2).show();

       }
    }

    /**
     * Releases what the screen started: the pending timeout, the player, the cache proxy and every
     * pending blink post.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeoutRunnable != null) timeoutHandler.removeCallbacks(timeoutRunnable);
        if (vvVideoPlay != null) vvVideoPlay.stopPlayback();
        if (videoCacheProxy != null) {
            try {
                // Exceptions thrown here are logged as warnings and swallowed so the activity can
                // still finish being destroyed.
                videoCacheProxy.shutdown();
            } catch (Exception e) {
                Log.w("VideoCache", "代理关闭时的轻微异常（可忽略）", e);
            }
        }
        // 销毁光栅资源
        blinkHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Creates the proxy only on the first call, so onCreate's call and any later call return the
     * same instance.
     */
    private HttpProxyCacheServer getVideoCacheProxy() {
        if (videoCacheProxy == null) {
            File cacheDir = new File(getExternalCacheDir(), "video_cache");
            // The cap is 2 × 1024 × 1024 × 1024L = 2,147,483,648 bytes. The trailing L makes the
            // last multiplication run in long, since 2 GiB does not fit in an int.
            videoCacheProxy = new HttpProxyCacheServer.Builder(this)
                    .maxCacheSize(2 * 1024 * 1024 * 1024L)
                    .cacheDirectory(cacheDir)
                    .build();
        }
        return videoCacheProxy;
    }


    // URL编码 + 参数合法性校验
    private String getVideoPlayUrl(String title, int ep, String currentServerKey) {
        // 1. 打印原始入参
        Log.e("VideoPlayUrl", "===== 视频URL拼接参数 =====");
        // Logs every input and the map's keys so a failed lookup can be traced from the log.
        Log.e("VideoPlayUrl", "videoTitle: " + title);
        Log.e("VideoPlayUrl", "episode: " + ep);
        Log.e("VideoPlayUrl", "serverKey: " + currentServerKey);
        Log.e("VideoPlayUrl", "serverMap包含的key: " + serverMap.keySet().toString());
        Log.e("VideoPlayUrl", "serverMap是否包含当前serverKey: " + serverMap.containsKey(currentServerKey));

        // 2. 合法性校验（任意一个为空/不存在，直接返回）
        if (TextUtils.isEmpty(title)
                || TextUtils.isEmpty(currentServerKey)
                || !serverMap.containsKey(currentServerKey)) {
            // Returns "" as the failure value, which playVideoByEpisode checks for with
            // TextUtils.isEmpty.
            Log.e("VideoPlayActivity", "参数异常：videoTitle=" + title + ", serverKey=" + currentServerKey);
            return "";
        }

        // 3. 编码videoTitle，捕获UnsupportedEncodingException异常
        String encodedTitle = title;
        // Example: title "A B", episode 3 and a base URL U give U + "A%20B/3.mp4". If encoding
        // fails, the raw title is used unchanged.
        try {
            // URLEncoder uses form encoding, so the '+' it gives for a space is put back as "%20".
            encodedTitle = URLEncoder.encode(title, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.e("VideoPlayActivity", "URL编码失败：" + e.getMessage());
            // 编码失败时使用原始标题
        }
        // 4. 拼接到动态 serverMap 对应的地址
        return serverMap.get(currentServerKey) + encodedTitle + "/" + ep + ".mp4";
    }

    // ==================== 光栅初始化/控制/颜色更新 ====================
    private void initRasterView() {
        // Binds the overlay view and its two buttons and applies the field defaults.
        // loadRasterSettings, run later in onCreate, overrides these with the saved values.
        rasterView = findViewById(R.id.raster_view);

        Button toggleBtn = findViewById(R.id.toggle_raster_btn);
        Button settingsBtn = findViewById(R.id.raster_settings_btn);

        toggleBtn.setOnClickListener(v -> toggleRaster());
        settingsBtn.setOnClickListener(v -> openRasterSettings());

        rasterView.setRasterStyle(RasterView.STYLE_RING);

        updateRasterView();
    }

    // 光栅开关
    private void toggleRaster() {
        // Flips the switch and saves at once, so the new state is kept even if the screen closes
        // right away.
        isRasterRunning = !isRasterRunning;
        Button toggleBtn = findViewById(R.id.toggle_raster_btn);
        toggleBtn.setText(isRasterRunning ? "关闭光栅" : "开启光栅");
        saveRasterSettings();

        // When turned on, the overlay resumes in whichever mode RasterView reports. When turned
        // off, it stops blinking and is hidden, and its scroll setting is left alone.
        if (isRasterRunning) {
            rasterView.setVisibility(View.VISIBLE);
            // 根据当前模式启动
            if (rasterView.isScrolling()) {
                stopBlinking(); // 先确保闪烁停止
                rasterView.setScrolling(true);
            } else {
                startBlinking(); // 启动闪烁
            }
        } else {
            // 停止闪烁；滚动模式保留，再次开启时照原模式恢复
            stopBlinking();
            // 隐藏光栅
            rasterView.setVisibility(View.GONE);
        }
    }

    // 启动闪烁
    private void startBlinking() {
        // Does nothing when the overlay is off, a loop is already running, or the view is in
        // scroll mode. Callers therefore set scroll mode and call stopBlinking before calling
        // this.
        if (!isRasterRunning || isBlinking || rasterView.isScrolling()) return;

        isBlinking = true;
        // Drops any leftover post so that only the loop started here is live.
        blinkHandler.removeCallbacksAndMessages(null);

        // 初始化闪烁颜色
        displayedColorIndex = findColorIndex(rasterColor);
        // Starts from the saved colour's index. If that colour is not in the list, index 0 is
        // used.
        ColorItem currentColor = availableColors.get(displayedColorIndex);
        rasterView.setRasterColor(Color.parseColor(currentColor.colorCode));

        // 确保光栅显示
        rasterView.setVisibility(View.VISIBLE);
        // Pushes the current colour and level into the view before the first step runs.
        updateRasterView();

        // 启动闪烁循环
        blinkHandler.post(blinkRunnable);
    }

    // 闪烁循环Runnable
    private Runnable blinkRunnable = new Runnable() {
        // Alternates two steps 500 ms apart. A visible overlay moves to the next colour and is
        // hidden; a hidden one is shown again with that colour.
        @Override
        public void run() {
            // Ends the loop, and marks it ended, once the overlay is switched off or put in scroll
            // mode, so startBlinking can start a new one later.
            if (!isRasterRunning || rasterView.isScrolling()) {
                isBlinking = false;
                return;
            }

            boolean isVisible = rasterView.getVisibility() == View.VISIBLE;
            long now = SystemClock.uptimeMillis();

            if (isVisible) {
                // 闪烁到下一个颜色
                ColorItem currentColor = availableColors.get(displayedColorIndex);
                // Wraps at the end of the list: with 8 colours, index 7 moves to 0.
                displayedColorIndex = (displayedColorIndex + 1) % availableColors.size();
                ColorItem nextColor = availableColors.get(displayedColorIndex);

                // Writes the new colour into the shared field that updateRasterView reads and
                // saveRasterSettings stores.
                rasterColor = nextColor.colorCode;
                updateRasterView();

                // 隐藏光栅
                rasterView.setVisibility(View.INVISIBLE);

            } else {
                // 显示光栅
                rasterView.setVisibility(View.VISIBLE);
            }

            // 安排下一次闪烁
            final long nextTime = now + BLINK_INTERVAL;
            // Removes any duplicate post before scheduling. postAtTime uses the same uptimeMillis
            // clock as now, so the next step lands 500 ms after this one began.
            blinkHandler.removeCallbacks(blinkRunnable);
            blinkHandler.postAtTime(blinkRunnable, nextTime);
        }
    };

    // 停止闪烁
    private void stopBlinking() {
        // Clears every callback and message on blinkHandler, not only blinkRunnable.
        isBlinking = false;
        blinkHandler.removeCallbacksAndMessages(null);
    }

    // 光栅设置弹窗
    private void openRasterSettings() {

        // Builds the settings dialog. Each control writes straight to the fields or to RasterView,
        // and most of them save right away.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_raster_settings, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();

        // 弹窗尺寸设置
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // 80% of the screen width. For example, 1080 px gives 864 px.
            lp.width = (int)(dm.widthPixels * 0.8);
            window.setAttributes(lp);
        }

        // 光栅强度调节
        Button decreaseBtn = dialogView.findViewById(R.id.decrease_level);
        Button increaseBtn = dialogView.findViewById(R.id.increase_level);
        TextView levelValueText = dialogView.findViewById(R.id.level_value);

        levelValueText.setText(String.valueOf(rasterLevel));

        decreaseBtn.setOnClickListener(v -> {
            // The level stays between 1 and 10. A press at either end does nothing and saves
            // nothing.
            if (rasterLevel > 1) {
                rasterLevel--;
                levelValueText.setText(String.valueOf(rasterLevel));
                // 更新当前模式的光栅强度
                updateRasterView();
                saveRasterSettings();
            }
        });

        increaseBtn.setOnClickListener(v -> {
            if (rasterLevel < 10) {
                rasterLevel++;
                levelValueText.setText(String.valueOf(rasterLevel));
                // 更新当前模式的光栅强度
                updateRasterView();
                saveRasterSettings();
            }
        });

        // 模式切换（闪烁模式 + 滚动模式）
        RadioGroup rasterModeGroup = dialogView.findViewById(R.id.rg_raster_mode);
        // The mode buttons are checked before the change listener is attached, so this initial
        // sync does not fire it.
        RadioButton blinkModeBtn = dialogView.findViewById(R.id.rb_blink_mode);
        RadioButton scrollModeBtn = dialogView.findViewById(R.id.rb_scroll_mode);

        // 初始化时同步模式状态
        if (rasterView.isScrolling()) {
            scrollModeBtn.setChecked(true);
        } else {
            blinkModeBtn.setChecked(true);
        }

        // Stops blinking first so that isBlinking is false and the startBlinking guard does not
        // block the switch back to blink mode.
        rasterModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            boolean scrollMode = checkedId == R.id.rb_scroll_mode;
            // 切换模式时停止所有效果
            stopBlinking();

            // Must run before startBlinking, which returns early while the view reports scrolling.
            rasterView.setScrolling(scrollMode);

            if (isRasterRunning) {
                if (scrollMode) {
                    // 滚动模式：确保可见
                    rasterView.setVisibility(View.VISIBLE);
                } else {
                    // 闪烁模式：启动闪烁
                    startBlinking();
                }
            }
            saveRasterSettings();
        });

        // 滚动速度控制
        Button decreaseSpeedBtn = dialogView.findViewById(R.id.decrease_speed);
        Button increaseSpeedBtn = dialogView.findViewById(R.id.increase_speed);
        TextView speedValueText = dialogView.findViewById(R.id.speed_value);

        // 初始化速度显示
        speedValueText.setText(String.valueOf(rasterView.getScrollSpeed()));

        // Speed stays between 1 and 20, read back from RasterView after each change.
        decreaseSpeedBtn.setOnClickListener(v -> {
            int currentSpeed = rasterView.getScrollSpeed();
            if (currentSpeed > 1) {
                rasterView.setScrollSpeed(currentSpeed - 1);
                speedValueText.setText(String.valueOf(rasterView.getScrollSpeed()));
            }
        });

        increaseSpeedBtn.setOnClickListener(v -> {
            int currentSpeed = rasterView.getScrollSpeed();
            if (currentSpeed < 20) {
                rasterView.setScrollSpeed(currentSpeed + 1);
                speedValueText.setText(String.valueOf(rasterView.getScrollSpeed()));
            }
        });

        // 透明度控制
        SeekBar opacitySeekBar = dialogView.findViewById(R.id.opacity_seekbar);
        TextView opacityValue = dialogView.findViewById(R.id.opacity_value);

        // The bar's progress is the opacity minus 30. For example, 100% is progress 70 and
        // progress 0 is 30%.
        int currentOpacity = rasterView.getRasterOpacity();
        // 拖动条进度从0开始，对应透明度30%起
        opacitySeekBar.setProgress(currentOpacity - 30);
        opacityValue.setText(currentOpacity + "%");

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags are applied. The setProgress call above also fires this
                    // callback, but with fromUser set to false.
                    int opacity = progress + 30;
                    rasterView.setRasterOpacity(opacity);
                    opacityValue.setText(opacity + "%");
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves once when the drag ends instead of on every progress step.
                saveRasterSettings();
            }
        });

        // 光栅样式单选按钮的互斥逻辑
        RadioButton barModeBtn = dialogView.findViewById(R.id.rb_bar_mode);
        // Checked state is kept by hand: all three are cleared and then the clicked one is
        // checked, so only one stays checked.
        RadioButton gridModeBtn = dialogView.findViewById(R.id.rb_grid_mode);
        RadioButton ringModeBtn = dialogView.findViewById(R.id.rb_ring_mode);

        // 清除所有选中状态
        Runnable clearAllModeCheckedStates = () -> {
            barModeBtn.setChecked(false);
            gridModeBtn.setChecked(false);
            ringModeBtn.setChecked(false);
        };

        // 初始化选中状态
        int currentRasterStyle = rasterView.getRasterStyle();
        clearAllModeCheckedStates.run();

        // A style value that matches none of the three cases shows the bar button as checked
        // without changing the view's style.
        switch (currentRasterStyle) {
            case RasterView.STYLE_BAR:
                barModeBtn.setChecked(true);
                break;
            case RasterView.STYLE_GRID:
                gridModeBtn.setChecked(true);
                break;
            case RasterView.STYLE_RING:
                ringModeBtn.setChecked(true);
                break;
            default:
                barModeBtn.setChecked(true);
                break;
        }

        // 为每个RadioButton设置点击事件
        View.OnClickListener barClickListener = v -> {
            // Clearing before checking keeps the three buttons exclusive whatever their container.
            clearAllModeCheckedStates.run();
            barModeBtn.setChecked(true); // 确保当前点击的被选中
            rasterView.setRasterStyle(RasterView.STYLE_BAR);
            saveRasterSettings();
        };
        View.OnClickListener gridClickListener = v -> {
            clearAllModeCheckedStates.run();
            gridModeBtn.setChecked(true); // 确保当前点击的被选中
            rasterView.setRasterStyle(RasterView.STYLE_GRID);
            saveRasterSettings();
        };
        View.OnClickListener ringClickListener = v -> {
            clearAllModeCheckedStates.run();
            ringModeBtn.setChecked(true); // 确保当前点击的被选中
            rasterView.setRasterStyle(RasterView.STYLE_RING);
            saveRasterSettings();
        };

        // 绑定点击事件
        barModeBtn.setOnClickListener(barClickListener);
        gridModeBtn.setOnClickListener(gridClickListener);
        ringModeBtn.setOnClickListener(ringClickListener);

        // 隐藏关闭光栅按钮，绑定关闭弹窗按钮
        Button closeDialogBtn = dialogView.findViewById(R.id.btn_close_raster);
        // Hidden, so the overlay is switched on and off only from the toggle button on the main
        // screen.
        closeDialogBtn.setVisibility(View.GONE);
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(v -> dialog.dismiss());
    }

    // 颜色更新方法
    private void updateRasterView() {
        // Pushes the colour and level fields into the view and redraws it. Called after any change
        // to either field.
        if (rasterView != null) {
            rasterView.setRasterColor(Color.parseColor(rasterColor));
            rasterView.setRasterLevel(rasterLevel);
            rasterView.invalidate();
        }
    }

    /**
     * Linear search by exact string match, so "#FF0000" would not match "#ff0000" and would return
     * 0.
     */
    private int findColorIndex(String colorCode) {
        for (int i = 0; i < availableColors.size(); i++) {
            if (availableColors.get(i).colorCode.equals(colorCode)) {
                return i;
            }
        }
        // Falls back to the first colour when nothing matches.
        return 0;
    }

    // 保存光栅设置
    private void saveRasterSettings() {
        // Stores every overlay setting except scroll speed. apply() writes to disk in the
        // background, and reads within the process see the new values at once.
        SharedPreferences sp = getSharedPreferences("RasterSettings", MODE_PRIVATE);
        sp.edit()
                .putString("color", rasterColor)
                .putInt("level", rasterLevel)
                .putBoolean("isRunning", isRasterRunning)
                .putBoolean("isScrollMode", rasterView.isScrolling())
                .putInt("rasterStyle", rasterView.getRasterStyle())
                .putInt("opacity", rasterView.getRasterOpacity())
                .apply();
    }

    // 加载光栅设置
    private void loadRasterSettings() {
        // 读取已保存的配置
        rasterColor = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getString("color", "#ff0000");
        // Defaults when nothing is saved: level 5, on, scroll mode, ring style and 100% opacity.
        rasterLevel = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getInt("level", 5);
        isRasterRunning = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getBoolean("isRunning", true);

        boolean isScrollMode = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getBoolean("isScrollMode", true);

        int rasterStyle = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getInt("rasterStyle", RasterView.STYLE_RING);

        int rasterOpacity = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getInt("opacity", 100);

        // 初始化闪烁的颜色索引
        displayedColorIndex = findColorIndex(rasterColor);

        // Set before the mode check below, because both that check and startBlinking read scroll
        // mode from the view.
        rasterView.setScrolling(isScrollMode);

        // 应用保存的参数
        rasterView.setRasterStyle(rasterStyle);
        rasterView.setRasterOpacity(rasterOpacity);

        // 根据开关状态和模式决定是否启动效果
        if (isRasterRunning) {
            // In scroll mode making the view visible is enough. In blink mode the loop is started.
            if (rasterView.isScrolling()) {
                rasterView.setVisibility(View.VISIBLE);
            } else {
                startBlinking(); // 启动闪烁
            }
        } else {
            // 确保停止所有效果
            stopBlinking();
            if (rasterView != null) {
                rasterView.setVisibility(View.GONE);
            }
        }

        // Applies the restored colour and level for every branch above.
        updateRasterView();
    }


    /**
     * Rounds instead of truncating. For example, 3 dp at density 2.625 is 7.875, which gives 8 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBackPressed() {
        // Pauses before leaving so playback stops at once, ahead of onDestroy's stopPlayback.
        if (vvVideoPlay.isPlaying()) vvVideoPlay.pause();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on any menu item, not only the home arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
