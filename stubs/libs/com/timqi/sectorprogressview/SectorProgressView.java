// Stand-in for the SectorProgressView library (com.timqi.sectorprogressview), written from the
// app's uses: an android View for XML layouts that draws a filled background circle and, over it,
// a filled pie sector from the start angle sweeping percent * 3.6 degrees. Only setStartAngle and
// setPercent (plus getters) are provided; no custom XML attributes are read.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectorProgressView extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float startAngle = 0f;
    private float percent = 0f;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#e0e0e0"));
        fgPaint.setStyle(Paint.Style.FILL);
        fgPaint.setColor(Color.parseColor("#f7578d"));
    }

    /** Start angle in degrees (0 = three o'clock, growing clockwise, as in Canvas.drawArc). */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public float getStartAngle() {
        return startAngle;
    }

    /** Progress in percent; clamped to 0..100. */
    public void setPercent(float percent) {
        if (percent < 0f) {
            percent = 0f;
        } else if (percent > 100f) {
            percent = 100f;
        }
        this.percent = percent;
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setFgColor(int color) {
        fgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float d = Math.min(w, h);
        float left = getPaddingLeft() + (w - d) / 2f;
        float top = getPaddingTop() + (h - d) / 2f;
        oval.set(left, top, left + d, top + d);
        canvas.drawOval(oval, bgPaint);
        canvas.drawArc(oval, startAngle, percent * 3.6f, true, fgPaint);
    }
}
