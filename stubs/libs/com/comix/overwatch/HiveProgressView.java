// Stand-in for the HiveProgressView library (com.comix.overwatch), written from the app's uses:
// a plain android View, placed in XML layouts and shown/hidden by the screens, that draws a
// filled hexagon (outer ring of six small hexagon "cells" around a centre one) in a solid colour.
// It reads no custom XML attributes and does not run a frame-by-frame animation (nothing is
// rescheduled, so test loopers never spin on it).
package com.comix.overwatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class HiveProgressView extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int color = Color.parseColor("#f7578d");

    public HiveProgressView(Context context) {
        this(context, null);
    }

    public HiveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cellPaint.setStyle(Paint.Style.FILL);
        cellPaint.setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        cellPaint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return color;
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
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = Math.min(w, h) / 2f;
        // Seven cells: one in the centre and six around it, each a hexagon of radius r.
        float r = radius / 3f;
        float ring = r * 1.8f;
        cellPaint.setAlpha(255);
        drawHexagon(canvas, cx, cy, r * 0.9f);
        for (int i = 0; i < 6; i++) {
            double a = Math.toRadians(60 * i - 90);
            // Fading alpha around the ring gives a "spinner" look without animating.
            cellPaint.setAlpha(255 - i * 30);
            drawHexagon(canvas, cx + (float) (ring * Math.cos(a)), cy + (float) (ring * Math.sin(a)), r * 0.9f);
        }
        cellPaint.setAlpha(255);
    }

    private void drawHexagon(Canvas canvas, float cx, float cy, float r) {
        path.reset();
        for (int i = 0; i < 6; i++) {
            double a = Math.toRadians(60 * i + 30);
            float x = cx + (float) (r * Math.cos(a));
            float y = cy + (float) (r * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, cellPaint);
    }
}
