/*
 * Keeps a full-screen, non-touchable coloured raster drawn over all apps, plus a small floating
 * button that opens a settings dialog, for as long as the service runs. onCreate loads saved
 * settings from the "RasterSettings" preferences, adds the raster window and then the button
 * window, and starts colour blinking when scroll mode is off. Dialog controls change the fields
 * and the RasterView together and write them back through saveRasterSettings, so the next start
 * restores them. A main-looper Handler drives blinking by re-posting blinkRunnable every
 * BLINK_INTERVAL while isBlinking is true and the view is not scrolling. stopBlinking, the mode
 * switch, the close button and onDestroy cancel it.
 */
package com.example.xyyeye.util;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xyyeye.MainActivity;
import com.example.xyyeye.R;
import com.example.xyyeye.gxvideo.RasterView;

import java.util.ArrayList;
import java.util.List;

// 全局光栅服务类，用于在后台管理全局光栅效果
public class RasterOverlayService extends Service {

    // 系统窗口管理器，用于管理悬浮窗口
    private WindowManager windowManager;
    // 光栅视图的布局参数
    private WindowManager.LayoutParams rasterParams;
    // 光栅视图
    private RasterView rasterView;
    // 悬浮按钮的布局参数
    private WindowManager.LayoutParams buttonParams;
    // 悬浮按钮布局视图
    private View buttonWindowView;
    // 光栅窗口布局视图
    private View rasterWindowView;
    // 设置按钮
    private Button btnSettings;

    // 光栅颜色
    private String rasterColor = "#FF0000";
    // 光栅强度等级
    private int rasterLevel = 5;
    // 颜色闪烁时当前显示的色彩索引
    private int displayedColorIndex = 0;
    // 光栅样式（条形，网格等）
    private int rasterStyle = RasterView.STYLE_BAR;
    // 光栅透明度
    private int rasterOpacity = 100;
    // 是否启用滚动模式
    private boolean isScrollMode = true;
    // 滚动速度（1-20）
    private int scrollSpeed = 5;
    // 光栅颜色闪烁间隔时间（毫秒）
    private static final int BLINK_INTERVAL = 500;
    // 是否启用光栅颜色闪烁
    private boolean isBlinking = false;
    // 定时器，用于处理颜色闪烁
    private Handler blinkHandler = new Handler(Looper.getMainLooper());
    // 可用的颜色列表
    private List<ColorItem> availableColors = new ArrayList<>();

    // 光栅颜色闪烁的具体逻辑，会定期切换光栅显示的颜色
    private Runnable blinkRunnable = new Runnable() {
        // Each run toggles visibility once. A visible view moves to the next colour and hides, and
        // a hidden view shows again. Each colour is therefore visible for one interval and hidden
        // for the next, so with ten colours a full cycle takes 10 × 2 × 500 ms = 10 s.
        @Override
        public void run() {
            // Ends the loop without re-posting when blinking was stopped or the view switched to
            // scrolling. Clearing isBlinking here keeps a later startBlinking from being blocked
            // by its own guard.
            if (!isBlinking || rasterView.isScrolling()) {
                isBlinking = false;
                return;
            }

            // 是否可见状态
            boolean isVisible = rasterView.getVisibility() == View.VISIBLE;
            // 当前时间戳
            long nextBlink = SystemClock.uptimeMillis();

            // The visibility read here decides the step: visible means change colour and hide,
            // hidden means only show again.
            if (isVisible) {
                // 正在显示当前颜色，隐藏并切换到下一个颜色
                displayedColorIndex = (displayedColorIndex + 1) % availableColors.size();
                // The index has just wrapped modulo the list size: from index 9, the last of ten
                // entries, (9 + 1) % 10 gives 0, red. The new colour is applied while the view is
                // hidden, so it first appears on the next tick.
                ColorItem newColor = availableColors.get(displayedColorIndex);
                // 更新光栅颜色
                rasterColor = newColor.colorCode;
                // 更新光栅颜色
                updateRasterView();
                // 隐藏光栅View，消失效果
                rasterView.setVisibility(View.INVISIBLE);
            } else {
                // 当前隐藏，显示当前颜色
                rasterView.setVisibility(View.VISIBLE);
            }

            // 设置下一次闪烁时间
            nextBlink += BLINK_INTERVAL;
            // The next time is based on uptimeMillis, the same clock postAtTime uses. Removing
            // pending copies first leaves a single blinkRunnable queued.
            blinkHandler.removeCallbacks(blinkRunnable);
            blinkHandler.postAtTime(blinkRunnable, nextBlink);
        }
    };

    /**
     * windowManager must be set before either window is added, and initColors must fill the list
     * before startBlinking indexes it. Settings are loaded before createRasterWindow so the view
     * starts with the saved colour, level, style, opacity, speed and mode.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // 初始化颜色列表
        initColors();
        loadRasterSettings();
        createRasterWindow();
        createButtonWindow();
        // createRasterWindow has already passed isScrollMode to the view, and startBlinking also
        // checks the view's scrolling state.
        if (!isScrollMode) startBlinking();
    }
    // 颜色项：颜色代码与名称
    private static class ColorItem {
        /**
         * startBlinking compares colorCode to rasterColor by exact string equality, so a saved
         * colour must match one of these codes character for character to be found.
         */
        String colorCode;
        String colorName;

        ColorItem(String color, String name) {
            colorCode = color;
            colorName = name;
        }
    }
    // 定义一些常见的颜色及其名称，方便设置闪烁颜色列表
    private void initColors() {
        // Clearing first means a second call does not duplicate entries. The list order sets the
        // blink order, and its ten entries make the modulo in blinkRunnable repeat every ten
        // steps.
        availableColors.clear();
        availableColors.add(new ColorItem("#FF0000", "红色"));
        availableColors.add(new ColorItem("#00FF00", "绿色"));
        availableColors.add(new ColorItem("#0000FF", "蓝色"));
        availableColors.add(new ColorItem("#FFFF00", "黄色"));
        availableColors.add(new ColorItem("#FF00FF", "紫色"));
        availableColors.add(new ColorItem("#00FFFF", "青色"));
        availableColors.add(new ColorItem("#FFFFFF", "白色"));
        availableColors.add(new ColorItem("#000000", "黑色"));
        availableColors.add(new ColorItem("#FFA500", "橙色"));
        availableColors.add(new ColorItem("#FFC0CB", "粉色"));
    }
    // 创建光栅窗口，设置光栅属性
    private void createRasterWindow() {
        // Inflated with a null parent because the window manager hosts it. The RasterView is
        // configured from the loaded fields before the window is added.
        rasterWindowView = LayoutInflater.from(this).inflate(R.layout.raster_overlay, null);
        rasterView = rasterWindowView.findViewById(R.id.raster_view);
        rasterView.setRasterColor(Color.parseColor(rasterColor));
        rasterView.setRasterLevel(rasterLevel);
        rasterView.setRasterStyle(rasterStyle);
        rasterView.setRasterOpacity(rasterOpacity);
        rasterView.setScrollSpeed(scrollSpeed);
        rasterView.setScrolling(isScrollMode);

        // TYPE_APPLICATION_OVERLAY is used from Android O up and TYPE_PHONE below it.
        // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and keys reach the apps underneath.
        // MATCH_PARENT with LAYOUT_IN_SCREEN covers the whole screen, and TRANSLUCENT allows
        // partly transparent pixels.
        int layoutFlag = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        rasterParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        rasterParams.gravity = Gravity.TOP | Gravity.START;
        rasterParams.x = 0;
        rasterParams.y = 0;
        windowManager.addView(rasterWindowView, rasterParams);
    }
    // 创建悬浮按钮窗口
    private void createButtonWindow() {
        // The button passes true, so the dialog it opens also shows the close-raster button.
        buttonWindowView = LayoutInflater.from(this).inflate(R.layout.floating_button_layout, null);
        btnSettings = buttonWindowView.findViewById(R.id.btn_settings_raster);
        btnSettings.setOnClickListener(v -> openRasterSettings(true));

        int layoutFlag = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // Unlike the raster window, this one omits FLAG_NOT_TOUCHABLE so the button can be tapped,
        // while FLAG_NOT_FOCUSABLE still leaves key input to the app behind.
        buttonParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // 右上角
        buttonParams.gravity = Gravity.TOP | Gravity.END;
        // With END gravity, x counts from the right edge, so the button sits 20 dp in from the
        // top-right corner.
        buttonParams.x = dpToPx(20);
        buttonParams.y = dpToPx(20);
        windowManager.addView(buttonWindowView, buttonParams);
    }

    /**
     * Binding is not supported; the service is driven only by start and stop requests.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * again and restores the saved settings. The toast shows on every start request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "全局光栅已启动", Toast.LENGTH_SHORT).show();
        return START_STICKY;
    }
    //光栅设置选择对话框
    private void openRasterSettings(boolean showCloseRasterButton) {
        // The dialog is built from the service context, which has no activity window, so its
        // window type is set to an overlay type before show().
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentAlertDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_raster_settings, null);
        builder.setView(dialogView);
        //创建对话框
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
        }
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // Set after show() has created the window: 80% of the screen width, 864 px on a 1080
            // px wide screen.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            dialogWindow.setAttributes(params);
        }
        //设置光栅强度减少按钮和增加按钮
        Button btnDecreaseLevel = dialogView.findViewById(R.id.decrease_level);
        Button btnIncreaseLevel = dialogView.findViewById(R.id.increase_level);
        TextView levelValue = dialogView.findViewById(R.id.level_value);
        levelValue.setText(String.valueOf(rasterLevel));
        // The level stays within 1 to 10. Each button changes it by one only inside that range,
        // then redraws through updateRasterView and saves at once.
        btnDecreaseLevel.setOnClickListener(v -> {
            if (rasterLevel > 1) {
                rasterLevel--;
                levelValue.setText(String.valueOf(rasterLevel));
                updateRasterView();
                saveRasterSettings();
            }
        });
        btnIncreaseLevel.setOnClickListener(v -> {
            if (rasterLevel < 10) {
                rasterLevel++;
                levelValue.setText(String.valueOf(rasterLevel));
                updateRasterView();
                saveRasterSettings();
            }
        });
        //闪烁模式和滚动模式选择按钮
        RadioGroup rgMode = dialogView.findViewById(R.id.rg_raster_mode);
        RadioButton rbBlink = dialogView.findViewById(R.id.rb_blink_mode);
        RadioButton rbScroll = dialogView.findViewById(R.id.rb_scroll_mode);
        // The checked state comes from the view, not isScrollMode. It is set before the listener
        // is attached, so the initial check does not trigger a mode change.
        if (rasterView.isScrolling()) rbScroll.setChecked(true);
        else rbBlink.setChecked(true);
        // stopBlinking runs before the mode changes. setScrolling must come before startBlinking,
        // because startBlinking returns at once while the view reports scrolling. Entering scroll
        // mode forces the view visible, since blinking may have left it hidden.
        rgMode.setOnCheckedChangeListener((group, checkedId) -> {
            boolean scrollMode = checkedId == R.id.rb_scroll_mode;
            stopBlinking();
            isScrollMode = scrollMode;
            rasterView.setScrolling(isScrollMode);
            if (isScrollMode) rasterView.setVisibility(View.VISIBLE);
            else startBlinking();
            saveRasterSettings();
        });
        // 滚动速度调整按钮
        Button btnDecreaseSpeed = dialogView.findViewById(R.id.decrease_speed);
        Button btnIncreaseSpeed = dialogView.findViewById(R.id.increase_speed);
        TextView speedValue = dialogView.findViewById(R.id.speed_value);
        // Speed is read from and written to the view only, within 1 to 20, and the scrollSpeed
        // field is left unchanged. saveRasterSettings takes the speed from the view when it
        // exists.
        speedValue.setText(String.valueOf(rasterView.getScrollSpeed()));
        btnDecreaseSpeed.setOnClickListener(v -> {
            int currentSpeed = rasterView.getScrollSpeed();
            if (currentSpeed > 1) {
                rasterView.setScrollSpeed(currentSpeed - 1);
                speedValue.setText(String.valueOf(rasterView.getScrollSpeed()));
                saveRasterSettings();
            }
        });
        btnIncreaseSpeed.setOnClickListener(v -> {
            int currentSpeed = rasterView.getScrollSpeed();
            if (currentSpeed < 20) {
                rasterView.setScrollSpeed(currentSpeed + 1);
                speedValue.setText(String.valueOf(rasterView.getScrollSpeed()));
                saveRasterSettings();
            }
        });
        //透明度调整seekBar
        SeekBar seekBarOpacity = dialogView.findViewById(R.id.opacity_seekbar);
        TextView opacityValue = dialogView.findViewById(R.id.opacity_value);
        //设置透明度条
        int currentOpacity = rasterView.getRasterOpacity();
        // The bar's progress is the opacity percentage minus 30, so opacity 100 maps to progress
        // 70 and progress 0 to 30%.
        seekBarOpacity.setProgress(currentOpacity - 30);
        opacityValue.setText(String.valueOf(currentOpacity) + "%");
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) { // 只处理用户手动拖动的情况
                    int opacity = progress + 30;
                    rasterOpacity = opacity;
                    rasterView.setRasterOpacity(opacity);
                    opacityValue.setText(String.valueOf(opacity) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // Saving happens once, when the drag ends, rather than on every progress change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveRasterSettings(); // 保存透明度设置
            }
        });
        //设置光栅样式选择
        RadioButton rbBar = dialogView.findViewById(R.id.rb_bar_mode);
        RadioButton rbGrid = dialogView.findViewById(R.id.rb_grid_mode);
        RadioButton rbRing = dialogView.findViewById(R.id.rb_ring_mode);

        // 清除所有样式选择的辅助方法
        Runnable clearStyleChecks = () -> {
            rbBar.setChecked(false);
            rbGrid.setChecked(false);
            rbRing.setChecked(false);
        };

        // 初始化样式按钮选择状态
        int currentStyle = rasterView.getRasterStyle();
        // All three buttons are cleared by hand because they are set individually, not through a
        // single RadioGroup. Any style other than grid or ring falls back to bar.
        clearStyleChecks.run();
        switch (currentStyle) {
            case RasterView.STYLE_GRID:
                rbGrid.setChecked(true);
                break;
            case RasterView.STYLE_RING:
                rbRing.setChecked(true);
                break;
            default:
                rbBar.setChecked(true);
                break;
        }

        // 样式按钮点击监听器
        View.OnClickListener styleClickListener = v -> {
            clearStyleChecks.run(); // 清除所有选择
            ((RadioButton) v).setChecked(true); // 设置当前点击的按钮为选中状态

            // The clicked button's id picks the style. rasterStyle and the view are updated
            // together so that updateRasterView, which reapplies rasterStyle, keeps the choice.
            if (v.getId() == R.id.rb_bar_mode) {
                rasterStyle = RasterView.STYLE_BAR;
                rasterView.setRasterStyle(RasterView.STYLE_BAR);
            } else if (v.getId() == R.id.rb_grid_mode) {
                rasterStyle = RasterView.STYLE_GRID;
                rasterView.setRasterStyle(RasterView.STYLE_GRID);
            } else if (v.getId() == R.id.rb_ring_mode) {
                rasterStyle = RasterView.STYLE_RING;
                rasterView.setRasterStyle(RasterView.STYLE_RING);
            }
            saveRasterSettings();
        };

        rbBar.setOnClickListener(styleClickListener);
        rbGrid.setOnClickListener(styleClickListener);
        rbRing.setOnClickListener(styleClickListener);


        //关光栅按钮
        Button btnCloseRaster = dialogView.findViewById(R.id.btn_close_raster);
        // The close button is shown and wired only when the argument is true, as the floating
        // button passes; otherwise it is hidden.
        if (showCloseRasterButton) {
            btnCloseRaster.setVisibility(View.VISIBLE);
            // Closing stops blinking, hides the raster and opens MainActivity.
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context, and
            // CLEAR_TOP finishes activities above an existing MainActivity.
            btnCloseRaster.setOnClickListener(v -> {
                // 停止闪烁
                stopBlinking();
                // 隐藏 rasterView
                if (rasterView != null) {
                    rasterView.setVisibility(View.GONE);
                }
                // 关闭对话框
                dialog.dismiss();
                // 提示光栅已关闭
                Toast.makeText(this, "全局光栅已关闭", Toast.LENGTH_SHORT).show();
                // 显示主界面
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);

                // 在延迟后停止服务
                Handler stopDelay = new Handler(Looper.getMainLooper());
                // stopSelf runs 500 ms later on the main looper, and onDestroy then removes both
                // windows.
                stopDelay.postDelayed(() -> stopSelf(), 500); // 延迟 500 毫秒
        });
        }else {
            btnCloseRaster.setVisibility(View.GONE);
        }

        //关闭对话框按钮
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(v -> {
            saveRasterSettings();
            dialog.dismiss();
        });
    }
    //更新光栅view的各种属性
    private void updateRasterView() {
        // Reapplies colour, level, style and opacity from the fields but not speed or scrolling,
        // which the dialog sets on the view directly. The null check covers calls made before
        // createRasterWindow.
        if (rasterView != null) {
            rasterView.setRasterColor(Color.parseColor(rasterColor));
            rasterView.setRasterLevel(rasterLevel);
            rasterView.setRasterStyle(rasterStyle);
            rasterView.setRasterOpacity(rasterOpacity);
            rasterView.invalidate();
        }
    }
    //开启光栅闪烁模式
     private void startBlinking() {
        // The guard makes a repeat call do nothing while blinking and refuses to start while
        // scrolling. removeCallbacksAndMessages(null) clears anything still queued on this handler
        // before the first post.
        if (isBlinking || rasterView.isScrolling()) return;

        isBlinking = true;
        blinkHandler.removeCallbacksAndMessages(null);

        // 确保 displayedColorIndex 和 rasterColor 一致
        for (int i = 0; i < availableColors.size(); i++) {
            // Aligns the index with the loaded colour so blinking continues from it. If no code
            // matches, for example a colour saved in lower case, the previous index is kept.
            if (availableColors.get(i).colorCode.equals(rasterColor)) {
                displayedColorIndex = i;
                break;
            }
        }

        // 设置初始颜色和可见性
        ColorItem currentColor = availableColors.get(displayedColorIndex);
        rasterView.setRasterColor(Color.parseColor(currentColor.colorCode));
        rasterView.setVisibility(View.VISIBLE);
        updateRasterView();

        // The first toggle comes one interval after the view is shown, so the starting colour
        // stays visible for 500 ms.
        blinkHandler.postDelayed(blinkRunnable, BLINK_INTERVAL);
    }

    //关闭光栅闪烁模式
    private void stopBlinking() {
        // Clearing the flag also makes a blinkRunnable that is already running return without
        // re-posting. The view's visibility is left as it is.
        isBlinking = false;
        blinkHandler.removeCallbacksAndMessages(null);
    }

    private int dpToPx(int dp) {
        // Multiplies by the display density and rounds to the nearest pixel: 20 dp at density 2.75
        // gives 55 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    //获取保存的光栅设置
    private void loadRasterSettings() {
        // Each key falls back to the same default the field starts with. A first start therefore
        // shows a red bar raster at level 5 and 100% opacity, scrolling at speed 5.
        rasterColor = getSharedPreferences("RasterSettings", MODE_PRIVATE).getString("color", "#FF0000");
        rasterLevel = getSharedPreferences("RasterSettings", MODE_PRIVATE).getInt("level", 5);
        boolean running = getSharedPreferences("RasterSettings", MODE_PRIVATE).getBoolean("isRunning", true);
        rasterOpacity = getSharedPreferences("RasterSettings", MODE_PRIVATE).getInt("opacity", 100);
        rasterStyle = getSharedPreferences("RasterSettings", MODE_PRIVATE).getInt("style", RasterView.STYLE_BAR);
        isScrollMode = getSharedPreferences("RasterSettings", MODE_PRIVATE).getBoolean("scrollMode", true);
        scrollSpeed = getSharedPreferences("RasterSettings", MODE_PRIVATE).getInt("scrollSpeed", 5);

        if (!running && rasterView != null) rasterView.setVisibility(View.GONE);
    }
    //保存设置
    private void saveRasterSettings() {
        // isRunning is always written as true. When the view exists, opacity, style, mode and
        // speed are taken from it, with the fields as fallback, because the speed buttons change
        // only the view. apply() writes in the background.
        getSharedPreferences("RasterSettings", MODE_PRIVATE).edit()
                .putString("color", rasterColor)
                .putInt("level", rasterLevel)
                .putBoolean("isRunning", true)
                .putInt("opacity", rasterView != null ? rasterView.getRasterOpacity() : rasterOpacity)
                .putInt("style", rasterView != null ? rasterView.getRasterStyle() : rasterStyle)
                .putBoolean("scrollMode", rasterView != null ? rasterView.isScrolling() : isScrollMode)
                .putInt("scrollSpeed", rasterView != null ? rasterView.getScrollSpeed() : scrollSpeed)
                .apply();
    }
    //关掉服务
    @Override
    public void onDestroy() {
        // Blinking stops before the windows are removed, so no queued toggle runs against a
        // detached view. Removal errors, such as a view that is not attached, are caught and
        // printed so the toast still shows.
        super.onDestroy();
        stopBlinking();
        try {
            if (rasterWindowView != null && windowManager != null) {
                windowManager.removeView(rasterWindowView);
            }
            if (buttonWindowView != null && windowManager != null) {
                windowManager.removeView(buttonWindowView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "全局光栅已关闭", Toast.LENGTH_SHORT).show();
    }
}
