/*
 * Image view that draws its content clipped to a rectangle with 8dp rounded corners covering the
 * whole view, so the image drawn by super.onDraw stays inside the curve.
 */
package com.example.xyyeye.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {

    private float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //单位：dp 值：8dp
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // 用圆角矩形路径裁剪画布
        // 圆角矩形范围
        mRectF.set(0, 0,getWidth(), getHeight());
        // The rectangle is reset from getWidth and getHeight on every draw, so the path built here
        // always follows size changes.
        Path pthRoundRect = new Path();
        pthRoundRect.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
        //裁剪
        canvas.clipPath(pthRoundRect);

        // This must come after clipPath; drawing first would leave square corners.
        super.onDraw(canvas);

    }
}
