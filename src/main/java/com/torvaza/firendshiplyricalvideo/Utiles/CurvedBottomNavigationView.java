/*
 * Paints a filled shape in colorPrimary behind the navigation items: a rectangle whose top edge
 * dips into a centered notch drawn with two cubic Bézier curves. onSizeChanged computes the curve
 * points from the view width, and onDraw rebuilds the path from those points on each draw. The
 * view's own background is made transparent, so only the painted shape and the notch gap show.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torvaza.firendshiplyricalvideo.R;

public class CurvedBottomNavigationView extends BottomNavigationView {

    /**
     * Reused across draws and reset at the start of each onDraw.
     */
    private Path curvePath;
    public Point firstCurveStart = new Point();
    public Point firstCurveEnd = new Point();
    public Point firstCurveControl2 = new Point();
    public Point firstCurveControl1 = new Point();

    public Point secondCurveStart = new Point();
    public Point secondCurveEnd = new Point();
    public Point secondCurveControl1 = new Point();
    public Point secondCurveControl2 = new Point();

    public int viewWidth;
    public int viewHeight;

    private Paint curvePaint;

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCurve();
    }

    private void initCurve() {

        curvePath = new Path();
        curvePaint = new Paint();
        curvePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        curvePaint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        // A transparent background keeps the notch area see-through, leaving only curvePaint's
        // shape visible.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Children are drawn after onDraw, so the shape painted here sits behind the menu items.
        super.onDraw(canvas);

        curvePath.reset();
        // Traces the top edge to the notch, down through the first curve and back up through the
        // second, then the right, bottom and left edges before closing.
        curvePath.moveTo(0,0);
        curvePath.lineTo(firstCurveStart.x,firstCurveStart.y);
        curvePath.cubicTo(firstCurveControl1.x,firstCurveControl1.y,firstCurveControl2.x,firstCurveControl2.y,firstCurveEnd.x,firstCurveEnd.y);
        curvePath.cubicTo(secondCurveControl1.x,secondCurveControl1.y,secondCurveControl2.x,secondCurveControl2.y,secondCurveEnd.x,secondCurveEnd.y);
        curvePath.lineTo(viewWidth,0);
        curvePath.lineTo(viewWidth,viewHeight);
        curvePath.lineTo(0,viewHeight);
        curvePath.close();

        canvas.drawPath(curvePath, curvePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        // With width 1080: the first curve starts at (391,0), the notch bottom is at (540,80) and
        // the second curve ends at (689,0), so the notch is 298 px wide and 80 px deep in raw
        // pixels.
        firstCurveStart.set((viewWidth/2)-128 - 21, 0);
        firstCurveEnd.set((viewWidth/2), 80);
        // secondCurveStart becomes the same Point object as firstCurveEnd, not a copy, so it is
        // the notch bottom that is used below.
        secondCurveStart = firstCurveEnd;
        this.secondCurveEnd.set((viewWidth/2)+128 + 21, 0);

        // For width 1080, the controls come out as (471,0), (476,80), (604,80) and (609,0). Flat
        // tangents at each end and at the bottom give smooth joins.
        this.firstCurveControl1.set(firstCurveStart.x+64 + 16, firstCurveStart.y);
        this.firstCurveControl2.set(firstCurveEnd.x-128 + 64, firstCurveEnd.y);

        this.secondCurveControl1.set(secondCurveStart.x+128 - 64, secondCurveStart.y);
        this.secondCurveControl2.set(secondCurveEnd.x-80, secondCurveEnd.y);
    }

}
