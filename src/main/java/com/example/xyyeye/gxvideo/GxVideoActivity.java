/*
 * Plays a video the user picks from local storage under a colored raster overlay (a RasterView),
 * which either blinks through a fixed color cycle or scrolls, and counts elapsed seconds in a
 * label. onCreate must find the views before loadRasterSettings runs, because loading reads and
 * drives rasterView and the toggle button. Blinking is a self-rescheduling Runnable on
 * blinkHandler. It shares rasterColor and displayedColorIndex with the settings code, and it stops
 * itself once the raster is turned off or the view reports scrolling. Color, level, on/off state
 * and opacity are kept in the "RasterSettings" preferences and restored at start, and storage
 * permission is checked before the system video picker opens.
 */
package com.example.xyyeye.gxvideo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.xyyeye.R;

import java.util.ArrayList;
import java.util.List;

public class GxVideoActivity extends AppCompatActivity {
    private View videoPlaceholder;
    private VideoView videoView;
    /**
     * The overlay view. Scroll mode, scroll speed, style and opacity are read back from it rather
     * than held in fields here.
     */
    private RasterView rasterView;
    /**
     * Default only; loadRasterSettings replaces it with the stored value, which itself defaults to
     * true.
     */
    private boolean isRasterRunning = true;
    /**
     * Hex string passed to Color.parseColor. While blinking it moves to each next color, so a
     * later save stores whatever color the cycle last reached.
     */
    private String rasterColor = "#ff0000";
    /**
     * The dialog buttons keep it in 1..10; a stored value is used as read.
     */
    private int rasterLevel = 5;
    /**
     * Request codes that route the picker result and the permission result back to their handlers.
     */
    private static final int REQUEST_VIDEO_PICK = 1001;
    private static final int REQUEST_STORAGE_PERMISSION = 1002;
    
    // 闪烁控制变量
    private boolean isBlinking = false;
    /**
     * Carries only blinkRunnable in the shown code, so start and stop may clear all of its
     * callbacks and messages with a null token.
     */
    private Handler blinkHandler = new Handler(Looper.getMainLooper());
    private static final int BLINK_INTERVAL = 500; // 每次显示或隐藏持续500毫秒
    private static final String TAG = "RasterBlink";


    /**
     * Index into availableColors of the color the overlay currently holds. The modulo in
     * blinkRunnable and the fallback to 0 in findColorIndex keep it in range.
     */
    private int displayedColorIndex = 0; // 明确表示已显示的颜色索引
    
    /**
     * Set only once a picked video arrives in onActivityResult.
     */
    private boolean videoLoaded = false;
    /**
     * Tracks only the orientation requested through toggleOrientation and holds "landscape" or
     * "portrait".
     */
    private String orientation = "landscape"; // 默认横屏
    
    // 计时相关变量
    private TextView timeLabel;
    private int elapsedSeconds = 0;
    private Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * startTimer runs it right away, and it then reposts itself every second until onDestroy
     * removes it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Counted before display, so the first run, posted with no delay, already shows 0
            // minutes 1 second; 125 seconds shows as 2 minutes 5 seconds.
            elapsedSeconds++;
            int minutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds % 60;
            timeLabel.setText(String.format("已进行：%d 分钟 %d 秒", minutes, seconds));
            // The delay is measured from the end of each run, unlike the blink loop, which
            // schedules against uptime.
            timerHandler.postDelayed(this, 1000);
        }
    };
    
    // 可选颜色列表，闪烁时按顺序循环
    private List<ColorItem> availableColors = new ArrayList<ColorItem>() {{
        // List order is the blink cycle: after the last entry (black) the index wraps back to red.
        add(new ColorItem("#ff0000", "红色"));
        add(new ColorItem("#ffffff", "白色"));
        add(new ColorItem("#0000ff", "蓝色"));
        add(new ColorItem("#00ff00", "绿色"));
        add(new ColorItem("#ffff00", "黄色"));
        add(new ColorItem("#00ffff", "青色"));
        add(new ColorItem("#ff00ff", "紫色"));
        add(new ColorItem("#000000", "黑色"));
    }};
    
    /**
     * Pairs a hex code with a display name; the name appears only in log messages.
     */
    private static class ColorItem {
        String colorCode;
        String colorName;
        
        ColorItem(String colorCode, String colorName) {
            this.colorCode = colorCode;
            this.colorName = colorName;
        }
    }

    // 闪烁Runnable：可见时切换到下一颜色并隐藏，不可见时重新显示
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the chain, and clearing isBlinking lets
            // startBlinking begin a new one later.
            if (!isRasterRunning || rasterView.isScrolling()) {
                Log.d(TAG, "闪烁停止：光栅已关闭或开启滚动");
                isBlinking = false;
                return;
            }

            // Visibility is the phase flag. A visible view means its 500 ms on-phase just ended;
            // an invisible one means the off-phase ended.
            boolean isCurrentlyVisible = rasterView.getVisibility() == View.VISIBLE;
            long startTime = SystemClock.uptimeMillis();

            if (isCurrentlyVisible) {
                // 隐藏当前颜色（500ms）
                String hiddenColorName = availableColors.get(displayedColorIndex).colorName;
                Log.d(TAG, "[" + startTime + "] 隐藏颜色：" + hiddenColorName + "（索引：" + displayedColorIndex + "）");
                // Advances while the view is hidden, so the change is never seen; index 7 (black)
                // becomes (7 + 1) % 8 = 0 (red).
                displayedColorIndex = (displayedColorIndex + 1) % availableColors.size();
                ColorItem nextColor = availableColors.get(displayedColorIndex);
                rasterColor = nextColor.colorCode;
                // 强制更新视图
                updateRasterView();
                rasterView.postInvalidate(); // 触发重绘
                rasterView.setVisibility(View.INVISIBLE);
                Log.d(TAG, "[" + startTime + "] 准备显示：" + nextColor.colorName + "（索引：" + displayedColorIndex + "）");
            } else {
                // 显示下一颜色（500ms）
                ColorItem currentColor = availableColors.get(displayedColorIndex);
                rasterView.setVisibility(View.VISIBLE);
                Log.d(TAG, "[" + startTime + "] 显示颜色：" + currentColor.colorName + "（索引：" + displayedColorIndex + "）");
            }

            // 精确计算下一次执行时间（避免累积误差）
            long nextExecutionTime = startTime + BLINK_INTERVAL;
            // Removing first keeps a single pending blink even if another post is already queued.
            blinkHandler.removeCallbacks(blinkRunnable);
            // postAtTime works on the uptime clock, the same one SystemClock.uptimeMillis read for
            // startTime.
            blinkHandler.postAtTime(blinkRunnable, nextExecutionTime);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gx_video);
        
        // Order matters: initViews finds rasterView and sets the listeners, and loadRasterSettings
        // then needs both that view and the toggle button.
        initViews();
        loadRasterSettings();
        startTimer();
        
        // 初始化完成日志
        Log.d(TAG, "初始化完成");
    }

    private void initViews() {
        timeLabel = findViewById(R.id.time_label);
        videoView = findViewById(R.id.video_view);
        videoPlaceholder = findViewById(R.id.video_placeholder);
        
        // Before a video is loaded, a tap starts the permission and pick flow; afterwards it
        // pauses or resumes playback.
        videoPlaceholder.setOnClickListener(v -> {
            if (!videoLoaded) {
                requestStoragePermission();
            } else {
                toggleVideoPlayback();
            }
        });

        findViewById(R.id.change_video_btn).setOnClickListener(v -> requestStoragePermission());
        findViewById(R.id.orientation_btn).setOnClickListener(v -> {
            toggleOrientation();
        });

        findViewById(R.id.toggle_raster_btn).setOnClickListener(v -> toggleRaster());
        findViewById(R.id.raster_settings_btn).setOnClickListener(v -> openRasterSettings());

        rasterView = findViewById(R.id.raster_view);
        updateRasterView();
    }

    private void toggleVideoPlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    /**
     * Each switch relabels the button with the option it will switch to next: portrait offers
     * landscape and vice versa.
     */
    private void toggleOrientation() {
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientation = "portrait";
            ((Button)findViewById(R.id.orientation_btn)).setText("横屏");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientation = "landscape";
            ((Button)findViewById(R.id.orientation_btn)).setText("竖屏");
        }
    }

    /**
     * The new state is saved before the view changes. Turning on starts blinking only if the view
     * isn't scrolling; turning off drops pending blinks and hides the view with GONE.
     */
    private void toggleRaster() {
        isRasterRunning = !isRasterRunning;
        ((Button)findViewById(R.id.toggle_raster_btn)).setText(isRasterRunning ? "关闭光栅" : "开启光栅");
        saveRasterSettings();
        
        if (isRasterRunning) {
            if (rasterView.isScrolling()) {
                rasterView.setScrolling(true);
            } else {
                startBlinking();
            }
            // startBlinking has already made the view visible, so the on path ends visible in both
            // modes.
            rasterView.setVisibility(View.VISIBLE);
        } else {
            stopBlinking();
            // The scroll mode is kept while the raster is off, so turning it back on resumes in
            // the same mode.
            rasterView.setVisibility(View.GONE);
            Log.d(TAG, "手动关闭光栅");
        }
    }

    // 启动闪烁（先显示当前颜色）
    private void startBlinking() {
        // Either guard stops a second chain: one is already running, or scroll mode owns the view.
        if (isBlinking || rasterView.isScrolling()) return;

        isBlinking = true;
        blinkHandler.removeCallbacksAndMessages(null); // 清除所有延迟任务

        // 以当前颜色作为初始显示颜色
        displayedColorIndex = findColorIndex(rasterColor); // 使用当前颜色作为起点
        ColorItem firstColor = availableColors.get(displayedColorIndex);
        // The color comes from the list entry, so the view shows the start color even when
        // rasterColor didn't match.
        rasterView.setRasterColor(Color.parseColor(firstColor.colorCode));
        rasterView.setVisibility(View.VISIBLE);
        Log.d(TAG, "启动闪烁，初始颜色：" + firstColor.colorName + "（索引：" + displayedColorIndex + "）");

        // 记录系统时间，开始第一轮循环
        long startTime = SystemClock.uptimeMillis();
        // 第一轮显示500ms，同样精确安排结束时间点
        long firstEndTime = startTime + BLINK_INTERVAL;
        blinkHandler.postAtTime(blinkRunnable, firstEndTime);
    }

    /**
     * Clearing isBlinking lets startBlinking run again later.
     */
    private void stopBlinking() {
        isBlinking = false;
        blinkHandler.removeCallbacksAndMessages(null);
        Log.d(TAG, "停止闪烁");
    }

    /**
     * Builds the settings dialog on each open, and every control writes straight to rasterView or
     * the fields, so changes apply live. Only level, opacity and style changes call
     * saveRasterSettings, which writes color, level, on/off state and opacity.
     */
    private void openRasterSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_raster_settings, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is set after show(), once the dialog window exists; a 1080 px wide screen
            // gives 864 px.
            params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(params);
        }

        Button decreaseLevelBtn = dialogView.findViewById(R.id.decrease_level);
        Button increaseLevelBtn = dialogView.findViewById(R.id.increase_level);
        TextView levelText = dialogView.findViewById(R.id.level_value);
        
        levelText.setText(String.valueOf(rasterLevel));

        decreaseLevelBtn.setOnClickListener(v -> {
            // Level is clamped to 1..10, and each step redraws and is saved at once.
            if (rasterLevel > 1) {
                rasterLevel--;
                levelText.setText(String.valueOf(rasterLevel));
                updateRasterView();
                saveRasterSettings();
            }
        });

        increaseLevelBtn.setOnClickListener(v -> {
            if (rasterLevel < 10) {
                rasterLevel++;
                levelText.setText(String.valueOf(rasterLevel));
                updateRasterView();
                saveRasterSettings();
            }
        });

        RadioGroup modeGroup = dialogView.findViewById(R.id.rg_raster_mode);
        RadioButton blinkMode = dialogView.findViewById(R.id.rb_blink_mode);
        RadioButton scrollMode = dialogView.findViewById(R.id.rb_scroll_mode);
        
        // Checked before the listener below is attached, so presetting the current mode doesn't
        // fire it.
        if (rasterView.isScrolling()) {
            scrollMode.setChecked(true);
        } else {
            blinkMode.setChecked(true);
        }

        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            boolean isScrolling = (checkedId == R.id.rb_scroll_mode);
            rasterView.setScrolling(isScrolling);
            
            // Scroll mode stops blinking and forces the view visible, since the blink loop may
            // have left it INVISIBLE. Blink mode restarts blinking only while the raster is
            // switched on.
            if (isScrolling) {
                stopBlinking();
                rasterView.setVisibility(View.VISIBLE);
            } else {
                if (isRasterRunning) {
                    startBlinking();
                }
            }
        });

        Button decreaseSpeedBtn = dialogView.findViewById(R.id.decrease_speed);
        Button increaseSpeedBtn = dialogView.findViewById(R.id.increase_speed);
        TextView speedText = dialogView.findViewById(R.id.speed_value);
        speedText.setText(String.valueOf(rasterView.getScrollSpeed()));

        decreaseSpeedBtn.setOnClickListener(v -> {
            int speed = rasterView.getScrollSpeed();
            // Speed stays in 1..20, and the text is reread from the view after each set.
            if (speed > 1) {
                rasterView.setScrollSpeed(speed - 1);
                speedText.setText(String.valueOf(rasterView.getScrollSpeed()));
            }
        });

        increaseSpeedBtn.setOnClickListener(v -> {
            int speed = rasterView.getScrollSpeed();
            if (speed < 20) {
                rasterView.setScrollSpeed(speed + 1);
                speedText.setText(String.valueOf(rasterView.getScrollSpeed()));
            }
        });

        SeekBar opacitySeekBar = dialogView.findViewById(R.id.opacity_seekbar);
        TextView opacityValue = dialogView.findViewById(R.id.opacity_value);

        int currentOpacity = rasterView.getRasterOpacity();
        // The seek bar holds opacity minus 30: 100% is progress 70, and progress 0 means 30%.
        opacitySeekBar.setProgress(currentOpacity - 30);
        opacityValue.setText(String.valueOf(currentOpacity) + "%");

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply, so the setProgress call above doesn't echo back into the
                // view.
                if (fromUser) {
                    int opacity = progress + 30;
                    rasterView.setRasterOpacity(opacity);
                    opacityValue.setText(String.valueOf(opacity) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once when the drag ends rather than on every step.
                saveRasterSettings();
            }
        });

        RadioButton barMode = dialogView.findViewById(R.id.rb_bar_mode);
        RadioButton gridMode = dialogView.findViewById(R.id.rb_grid_mode);
        RadioButton ringMode = dialogView.findViewById(R.id.rb_ring_mode);

        // The three style buttons are checked and cleared by hand here, so only the tapped one
        // stays checked.
        Runnable clearAllModeCheckedStates = () -> {
            barMode.setChecked(false);
            gridMode.setChecked(false);
            ringMode.setChecked(false);
        };

        // An unknown style value is shown as bars in the dialog but is left unchanged on the view.
        int currentStyle = rasterView.getRasterStyle();
        clearAllModeCheckedStates.run();
        switch (currentStyle) {
            case RasterView.STYLE_BAR: barMode.setChecked(true); break;
            case RasterView.STYLE_GRID: gridMode.setChecked(true); break;
            case RasterView.STYLE_RING: ringMode.setChecked(true); break;
            default: barMode.setChecked(true); break;
        }

        // Each tap sets the style on the view from the clicked button's id and then saves.
        View.OnClickListener styleListener = v -> {
            clearAllModeCheckedStates.run();
            ((RadioButton)v).setChecked(true);
            
            if (v.getId() == R.id.rb_bar_mode) {
                rasterView.setRasterStyle(RasterView.STYLE_BAR);
            } else if (v.getId() == R.id.rb_grid_mode) {
                rasterView.setRasterStyle(RasterView.STYLE_GRID);
            } else if (v.getId() == R.id.rb_ring_mode) {
                rasterView.setRasterStyle(RasterView.STYLE_RING);
            }
            saveRasterSettings();
        };

        barMode.setOnClickListener(styleListener);
        gridMode.setOnClickListener(styleListener);
        ringMode.setOnClickListener(styleListener);

        Button closeButton = dialogView.findViewById(R.id.btn_close_raster);
        // Hidden; the dialog closes through close_dialog instead.
        closeButton.setVisibility(View.GONE);
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Pushes rasterColor and rasterLevel to the view. Color.parseColor throws
     * IllegalArgumentException if rasterColor isn't a color string it accepts.
     */
    private void updateRasterView() {
        if (rasterView != null) {
            rasterView.setRasterColor(Color.parseColor(rasterColor));
            rasterView.setRasterLevel(rasterLevel);
            rasterView.invalidate();
        }
    }

    /**
     * Exact, case-sensitive match against the list codes. No match returns 0, so "#123456"
     * resolves to red.
     */
    private int findColorIndex(String colorCode) {
        for (int i = 0; i < availableColors.size(); i++) {
            if (availableColors.get(i).colorCode.equals(colorCode)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * From TIRAMISU on, video access is requested with READ_MEDIA_VIDEO, and earlier with
     * READ_EXTERNAL_STORAGE. If already granted, the picker opens directly; otherwise the answer
     * arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) 
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                        REQUEST_STORAGE_PERMISSION);
            } else {
                openVideoPicker();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) 
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
            } else {
                openVideoPicker();
            }
        }
    }

    private void openVideoPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO_PICK);
        // videoLoaded becomes true only when a picked video arrives in onActivityResult, so a
        // cancelled pick leaves the placeholder opening the picker again.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled pick or missing data leaves the current state untouched.
        if (requestCode == REQUEST_VIDEO_PICK && resultCode == RESULT_OK && data != null) {
            Uri videoUri = data.getData();
            videoView.setVideoURI(videoUri);
            // Playback starts as soon as the URI is set, and the video view replaces the
            // placeholder.
            videoView.start();
            videoLoaded = true;
            videoPlaceholder.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, 
                                         @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openVideoPicker();
            } else {
                // When a rationale should be shown, an explanation dialog can ask again. Otherwise
                // a new request would show no prompt, so the user is sent to the app's settings
                // page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? Manifest.permission.READ_MEDIA_VIDEO
                                : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this)
                            .setTitle("权限请求")
                            .setMessage("为了正常播放本地视频，需要您授权读取本地文件的权限")
                            .setPositiveButton("同意", (dialog, which) -> {
                                requestStoragePermission();
                            })
                            .setNegativeButton("不同意", null)
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("权限请求")
                            .setMessage("请在设置中手动开启文件读取权限")
                            .setPositiveButton("去设置", (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A "package" URI with this app's package name opens this app's
                                // own details screen.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        }
    }

    private void startTimer() {
        // Removing first keeps a single timer chain if startTimer is called again.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.post(timerRunnable);
    }

    /**
     * apply() writes in the background. rasterView must already be set, because the opacity is
     * read from it.
     */
    private void saveRasterSettings() {
        getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .edit()
                .putString("color", rasterColor)
                .putInt("level", rasterLevel)
                .putBoolean("isRunning", isRasterRunning)
                .putInt("opacity", rasterView.getRasterOpacity())
                .apply();
    }

    private void loadRasterSettings() {
        rasterColor = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getString("color", "#ff0000");
        rasterLevel = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getInt("level", 5);
        // Each read falls back to the same default as its field.
        isRasterRunning = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getBoolean("isRunning", true);
        int opacity = getSharedPreferences("RasterSettings", MODE_PRIVATE)
                .getInt("opacity", 100);
        
        // The index comes from the stored color, so the blink cycle resumes from it.
        displayedColorIndex = findColorIndex(rasterColor);
        Log.d(TAG, "加载设置，初始颜色：" + availableColors.get(displayedColorIndex).colorName + "（索引：" + displayedColorIndex + "）");
        
        ((Button)findViewById(R.id.toggle_raster_btn)).setText(isRasterRunning ? "关闭光栅" : "开启光栅");
        
        if (this.rasterView != null) {
            this.rasterView.setRasterOpacity(opacity);
        }

        // Scroll mode is read from the view, not from preferences, and in that mode the view is
        // only made visible.
        if (isRasterRunning) {
            if (this.rasterView.isScrolling()) {
                this.rasterView.setVisibility(View.VISIBLE);
            } else {
                startBlinking();
            }
        } else {
            stopBlinking();
            if (this.rasterView != null) {
                this.rasterView.setVisibility(View.GONE);
            }
        }

        // Runs last, so the view ends with the stored color and level after startBlinking has set
        // its own start color.
        updateRasterView();
    }

    private int dpToPx(int dp) {
        // Rounds dp times density; 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both handlers are cleared so no posted run touches views after destruction.
        timerHandler.removeCallbacks(timerRunnable);
        blinkHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        Log.d(TAG, "页面销毁，清除所有任务");
    }
}
