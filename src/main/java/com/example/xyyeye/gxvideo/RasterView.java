/*
 * Draws a coloured pattern overlay as vertical bars, a checkerboard of squares, or concentric
 * rings, either moving or static. In scroll mode, two main-thread handler loops run while the view
 * is attached. One advances scrollOffset every 16 ms and redraws. The other steps rasterColor
 * through a fixed colour pool every 10 seconds, but only for bars and rings. onDraw reads the
 * shared fields (colour, opacity, level, style, offset) and hands off to one of six draw methods.
 * setScrollMode starts or stops both loops, and onAttachedToWindow and onDetachedFromWindow do the
 * same as the view enters and leaves a window.
 */
package com.example.xyyeye.gxvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RasterView extends View {
    // 光栅样式定义
    public static final int STYLE_BAR = 0;    // 竖条光栅
    public static final int STYLE_GRID = 1;   // 网格光栅
    public static final int STYLE_RING = 2;   // 环形光栅

    /**
     * One Paint is shared by every draw method, so each method sets its own style before drawing;
     * the ring methods also change the stroke width and restore FILL afterwards.
     */
    private final Paint paint = new Paint();

    // 基础参数
    private int rasterColor = 0xFFFF0000;
    /**
     * Every draw method and the scroll tick compute lineWidth = 80 - (level - 1) * 7 from this,
     * giving 80 px at level 1, 52 px at level 5 and 17 px at level 10.
     */
    private int rasterLevel = 5;           // 光栅档位（等级越高线条越密）
    private int rasterOpacity = 100;       // 光栅透明度 1-100
    private int rasterStyle = STYLE_BAR;   // 光栅样式
    private boolean isScrollMode = true;   // 是否滚动模式
    /**
     * The scroll tick keeps this in [0, period), and it is reset to 0 whenever the style, level or
     * mode changes.
     */
    private float scrollOffset = 0;
    /**
     * Each 16 ms tick adds speed / 2 pixels, so the default 5 moves the pattern 2.5 px per frame.
     */
    private int scrollSpeed = 5;

    // 滚动模式下的颜色切换时间
    private static final long COLOR_CHANGE_INTERVAL = 10000; // 10000毫秒 = 10秒
    /**
     * Both handlers use the main looper, so their runnables run on the UI thread and can call
     * invalidate directly.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    private Runnable scrollRunnable;

    // 颜色循环池
    private final List<Integer> colorList = new ArrayList<Integer>() {{
        add(0xFFFF0000); // 红色
        add(0xFF0000FF); // 蓝色
        add(0xFF00FF00); // 绿色
        add(0xFFFFFF00); // 黄色
        add(0xFFFFFFFF); // 白色
        add(0xFF000000); // 黑色
        add(0xFF00FFFF); // 青色
        add(0xFFFF00FF); // 品红色
    }};

    // 当前颜色索引
    private int currentColorIndex = 0;

    // 颜色切换处理器
    private final Handler colorChangeHandler = new Handler(Looper.getMainLooper());
    private Runnable colorChangeRunnable;

    public RasterView(Context context) {
        super(context);
        init();
    }

    public RasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.BUTT); // 平头线条，防止形成圆点

        // A transparent background means only the pattern itself covers whatever lies behind the
        // view.
        setBackgroundColor(0x00000000);

        // 初始化颜色切换Runnable
        initColorChangeRunnable();
    }

    // 初始化颜色切换Runnable
    private void initColorChangeRunnable() {
        // Reusing a single instance lets removeCallbacks find and cancel the exact runnable that
        // was posted.
        if (colorChangeRunnable != null) return;

        colorChangeRunnable = new Runnable() {
            @Override
            public void run() {
                // 在滚动模式下，每10秒切换颜色（仅对竖条光栅和环形光栅）
                if (isScrollMode && (rasterStyle == STYLE_BAR || rasterStyle == STYLE_RING)) {
                    // 切换到下一个颜色
                    currentColorIndex = (currentColorIndex + 1) % colorList.size();
                    rasterColor = colorList.get(currentColorIndex);
                    invalidate(); // 重绘
                }
                // 无论是否切换颜色，都重新安排下一次切换
                colorChangeHandler.postDelayed(this, COLOR_CHANGE_INTERVAL);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isScrollMode) {
            // This must come before the post, because onDetachedFromWindow sets the runnable to
            // null and a reattached view needs a new one.
            initScrollRunnable();
            scrollHandler.post(scrollRunnable);

            // 启动颜色切换定时器（适用于滚动模式下的竖条和环形光栅）
            initColorChangeRunnable();
            // The first colour change happens one full interval after attach, not immediately.
            colorChangeHandler.postDelayed(colorChangeRunnable, COLOR_CHANGE_INTERVAL);
        }
    }

    private void initScrollRunnable() {
        if (scrollRunnable != null) return;

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // When scroll mode is off or the view is detached, the runnable returns without
                // reposting, which ends the loop until something posts it again.
                if (isScrollMode && isAttachedToWindow()) {
                    // 根据光栅档位计算线条宽度和间距
                    int lineWidth = 80 - (rasterLevel - 1) * 7;
                    int gap = 0;

                    // 不同样式使用不同的间距
                    if (rasterStyle == STYLE_GRID) {
                        gap = lineWidth / 3; // 网格使用较小的间距（1/3）
                    } else if (rasterStyle == STYLE_RING) {
                        gap = lineWidth;     // 环形光栅环间间距
                    } else {
                        gap = (int) (lineWidth * 1.5); // 竖条使用较大的间距
                    }
                    int totalPeriod = lineWidth + gap;

                    // 更新滚动偏移（方向始终向右）
                    scrollOffset += scrollSpeed / 2.0f;

                    // 确保滚动在合理范围内
                    if (scrollOffset >= totalPeriod) {
                        scrollOffset -= totalPeriod;
                    } else if (scrollOffset < 0) {
                        scrollOffset += totalPeriod;
                    }

                    invalidate(); // 重绘视图
                    // A 16 ms delay gives roughly 60 redraws per second.
                    scrollHandler.postDelayed(this, 16); // 约60fps
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 设置光栅颜色和透明度
        int alpha = (int) (rasterOpacity / 100.0f * 255);
        // The RGB channels of rasterColor are kept, and its own alpha is replaced by the
        // opacity-derived value.
        int color = Color.argb(alpha, Color.red(rasterColor), Color.green(rasterColor), Color.blue(rasterColor));
        paint.setColor(color);

        // 根据滚动状态和样式绘制不同类型的光栅
        if (isScrollMode) {
            switch (rasterStyle) {
                case STYLE_GRID:
                    drawGridScroll(canvas);
                    break;
                case STYLE_RING:
                    drawRingScroll(canvas);
                    break;
                case STYLE_BAR:
                default:
                    drawBarScroll(canvas);
                    break;
            }
        } else {
            // 非滚动模式不移动
            switch (rasterStyle) {
                case STYLE_GRID:
                    drawGridFlash(canvas);
                    break;
                case STYLE_RING:
                    drawRingFlash(canvas);
                    break;
                case STYLE_BAR:
                default:
                    drawBarFlash(canvas);
                    break;
            }
        }
    }

    // --------------------- 竖条光栅绘制方法 ---------------------
    private void drawBarScroll(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // 根据光栅档位计算线条宽度和间距
        int lineWidth = 80 - (rasterLevel - 1) * 7;
        int gap = (int) (lineWidth * 1.5);
        int totalPeriod = lineWidth + gap;

        // 设置画笔样式为填充
        paint.setStyle(Paint.Style.FILL);

        // 绘制竖条
        float x = -totalPeriod * 3 + scrollOffset;
        while (x < width + totalPeriod * 3) {
            canvas.drawRect(x, 0, x + lineWidth, height, paint);
            x += totalPeriod;
        }
    }

    private void drawBarFlash(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        int lineWidth = 80 - (rasterLevel - 1) * 7;
        int gap = (int) (lineWidth * 1.5);
        int totalPeriod = lineWidth + gap;

        paint.setStyle(Paint.Style.FILL);

        // Static bars are anchored at x = 0 and do not use scrollOffset.
        for (int x = 0; x < width; x += totalPeriod) {
            canvas.drawRect(x, 0, x + lineWidth, height, paint);
        }
    }

    // --------------------- 网格光栅绘制方法 ---------------------
    private void drawGridScroll(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // 根据光栅档位计算线条宽度和间距
        int lineWidth = 80 - (rasterLevel - 1) * 7;
        int gap = lineWidth / 3; // 使用1/3间距
        int totalPeriod = lineWidth + gap;

        paint.setStyle(Paint.Style.FILL);

        // 绘制网格（水平方向和垂直方向均向右滚动）
        for (float x = -totalPeriod * 3 + scrollOffset; x < width + totalPeriod * 3; x += totalPeriod) {
            for (float y = -totalPeriod * 3 + scrollOffset; y < height + totalPeriod * 3; y += totalPeriod) {
                // For an integer k, Math.round(k + f) equals k + Math.round(f), so col and row
                // both rise by the same 0 or 1 as the offset passes half a period. The parity of
                // their sum is therefore unchanged, and the checkerboard stays fixed to the moving
                // squares.
                int col = Math.round(x / totalPeriod);
                int row = Math.round(y / totalPeriod);
                // Only cells whose column and row sum is even are filled, giving a checkerboard of
                // lineWidth-sized squares.
                if ((Math.abs(col) + Math.abs(row)) % 2 == 0) {
                    canvas.drawRect(x, y, x + lineWidth, y + lineWidth, paint);
                }
            }
        }
    }

    private void drawGridFlash(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        int lineWidth = 80 - (rasterLevel - 1) * 7;
        int gap = lineWidth / 3; // 使用1/3间距
        int totalPeriod = lineWidth + gap;

        paint.setStyle(Paint.Style.FILL);

        for (int x = 0; x < width; x += totalPeriod) {
            for (int y = 0; y < height; y += totalPeriod) {
                int col = x / totalPeriod;
                int row = y / totalPeriod;
                if ((Math.abs(col) + Math.abs(row)) % 2 == 0) {
                    canvas.drawRect(x, y, x + lineWidth, y + lineWidth, paint);
                }
            }
        }
    }

    // --------------------- 环形光栅绘制方法 ---------------------
    private void drawRingScroll(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // 计算有效半径
        float effectiveRadius = (float) Math.sqrt(centerX * centerX + centerY * centerY) + 200;

        // 根据光栅档位计算线条宽度和间距
        int lineWidth = 80 - (rasterLevel - 1) * 7;
        int gap = (int) (lineWidth * 1.0); // 使用1.0倍间距
        int totalPeriod = lineWidth + gap;

        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the circle's radius, so each ring covers radius ± lineWidth / 2.
        paint.setStrokeWidth(lineWidth);

        // 环形光栅作为同心圆绘制（环向外扩散）
        for (int i = -2; i < effectiveRadius / totalPeriod + 2; i++) {
            float radius = i * totalPeriod + scrollOffset;
            // Skips a ring whose inner edge would reach or cross the centre; for example,
            // lineWidth 52 and radius 20 give -6, so that ring is skipped.
            if (radius - lineWidth / 2.0f <= 0) continue;
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        // 恢复画笔为填充模式
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawRingFlash(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // 计算有效半径
        float effectiveRadius = (float) Math.sqrt(centerX * centerX + centerY * centerY) + 200;

        int lineWidth = 80 - (rasterLevel - 1) * 7;
        int gap = (int) (lineWidth * 1.0);
        int totalPeriod = lineWidth + gap;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        // 绘制同心圆环
        for (int i = 1; i < effectiveRadius / totalPeriod + 2; i++) {
            canvas.drawCircle(centerX, centerY, i * totalPeriod, paint);
        }
        // 恢复画笔为填充模式
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRasterStyle(int style) {
        // Values outside 0..2 are ignored, leaving the style unchanged.
        if (style >= STYLE_BAR && style <= STYLE_RING) {
            this.rasterStyle = style;
            // The offset is reset because the new style has a different period.
            scrollOffset = 0; // 重置滚动位置
            invalidate();
        }
    }

    public int getRasterStyle() {
        return rasterStyle;
    }

    public void setGridMode(boolean isGrid) {
        // false always selects bars, even if rings were the active style.
        setRasterStyle(isGrid ? STYLE_GRID : STYLE_BAR);
    }

    public boolean isGridMode() {
        return rasterStyle == STYLE_GRID;
    }

    public boolean isScrolling() {
        return isScrollMode;
    }

    public void setScrolling(boolean isScrolling) {
        setScrollMode(isScrolling);
    }

    public void setScrollMode(boolean isScrollMode) {
        this.isScrollMode = isScrollMode;
        scrollOffset = 0;
        if (isScrollMode && isAttachedToWindow()) {
            initScrollRunnable();
            // Removing before posting stops a second call from running two loops at once, which
            // would double the scroll speed and the colour rate.
            scrollHandler.removeCallbacks(scrollRunnable);
            scrollHandler.post(scrollRunnable);

            // 启动颜色切换定时器（在滚动模式下）
            initColorChangeRunnable();
            colorChangeHandler.removeCallbacks(colorChangeRunnable);
            colorChangeHandler.postDelayed(colorChangeRunnable, COLOR_CHANGE_INTERVAL);
        } else {
            // This branch also runs when scroll mode is on but the view is detached;
            // onAttachedToWindow starts the loops later.
            scrollHandler.removeCallbacks(scrollRunnable);
            colorChangeHandler.removeCallbacks(colorChangeRunnable); // 停止颜色切换
        }
        invalidate();
    }

    public void setBlinking(boolean isBlinking) {
        // Blinking here simply means non-scroll mode, in which the static draw methods are used.
        setScrollMode(!isBlinking);
    }

    public boolean isBlinking() {
        return !isScrollMode;
    }

    public void setScrollSpeed(int speed) {
        // Clamped to 1..20, so a step of 0.5 to 10 px per frame.
        this.scrollSpeed = Math.max(1, Math.min(20, speed));
    }

    public void setRasterColor(int color) {
        this.rasterColor = color;

        // 查找并设置当前颜色索引
        for (int i = 0; i < colorList.size(); i++) {
            // The stored Integer is unboxed for the comparison; a colour not in the pool leaves
            // the index unchanged, so the next cycle step continues from the previous position.
            if (colorList.get(i) == color) {
                currentColorIndex = i;
                break;
            }
        }
        invalidate();
    }

    // 设置光栅档位，等级越高线条越密
    public void setRasterLevel(int level) {
        this.rasterLevel = level;
        // The new level changes the period, so an offset kept from the old period could fall
        // outside the new range.
        scrollOffset = 0; // 重置偏移，避免跳跃
        invalidate();
    }

    public void setRasterOpacity(int opacity) {
        // Clamped to 1..100, so the pattern is never fully transparent.
        this.rasterOpacity = Math.max(1, Math.min(100, opacity));
        invalidate();
    }

    public int getRasterOpacity() {
        return rasterOpacity;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 移除所有回调，防止内存泄漏
        scrollHandler.removeCallbacksAndMessages(null);
        // Setting this to null makes onAttachedToWindow and setScrollMode build a fresh runnable
        // when they next need one.
        scrollRunnable = null;

        colorChangeHandler.removeCallbacksAndMessages(null);
        colorChangeRunnable = null;
    }
}
