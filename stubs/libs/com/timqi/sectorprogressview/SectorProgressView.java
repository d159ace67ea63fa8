// Stand-in for the SectorProgressView library (com.timqi.sectorprogressview), written from the
// app's uses: an android View for XML layouts that draws a filled background circle and, over it,
// a filled pie sector from the start angle sweeping percent * 3.6 degrees. Only setStartAngle and
// setPercent are provided; no custom XML attributes are read.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectorProgressView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float startAngle;
    private float percent;

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.parseColor("#e0e0e0"));
        fgPaint.setColor(Color.parseColor("#f7578d"));
    }

    /** Start angle in degrees (0 = three o'clock, growing clockwise, as in Canvas.drawArc). */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - d) / 2f, (getHeight() - d) / 2f, (getWidth() + d) / 2f, (getHeight() + d) / 2f);
        canvas.drawOval(oval, bgPaint);
        canvas.drawArc(oval, startAngle, percent * 3.6f, true, fgPaint);
    }
}
