/*
 * Draws a horizontal bar clipped to a rounded rectangle and split into five bands laid side by
 * side from left to right. The band widths come from three stored integer values on a scale where
 * 150 units span the full canvas width. setData stores the values and a listener, then calls
 * invalidate. onDraw then lays out the bands by adding each band's width to a running x offset,
 * and calls the listener after the last band is drawn.
 */
package com.lanlero.shared.customviews.exerciseviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanlero.hp.R;

@SuppressLint("ViewConstructor")
public class HeelSlideView extends View {

    private Paint lowGoalPaint;
    private Paint dashPaint;
    private Paint greenPaint;

    /**
     * Unit values read by onDraw; each one becomes pixels as units * (width / 15) / 10, so 150
     * units fill the width.
     */
    private int startValue;
    private int midValue;
    private int endValue;

    OnSlideListener listener;
    Context context;

    /**
     * Called at the end of every onDraw with one fifteenth of the canvas width in pixels, whatever
     * the stored values are.
     */
    public interface OnSlideListener {
        void onPositionChanged(float xCord);
    }

    public HeelSlideView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public HeelSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public HeelSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * dashPaint is transparent, so the band it draws lets the content behind the view show through
     * between the two low-goal bands.
     */
    private void initPaints(){
        dashPaint = new Paint();
        dashPaint.setColor(Color.TRANSPARENT);
        dashPaint.setStrokeWidth(4);
        dashPaint.setStyle(Paint.Style.FILL);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 10}, 0);
        dashPaint.setPathEffect(dashPathEffect);

        greenPaint = new Paint();
        greenPaint.setColor(this.context.getColor(R.color.green_500));
        greenPaint.setStrokeWidth(3);
        greenPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        lowGoalPaint = new Paint();
        lowGoalPaint.setColor(this.context.getColor(R.color.goalLow));
        lowGoalPaint.setStrokeWidth(3);
        lowGoalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Only endDash, midDash and startValue are kept, as the fields startValue, midValue and
     * endValue in that order; the startDash and endValue arguments are not stored.
     */
    public void setData(int startValue, int startDash, int midDash, int endDash, int endValue, OnSlideListener listener){
        this.startValue = endDash;
        this.midValue = midDash;
        this.endValue = startValue;
        this.listener = listener;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        int width = getWidth();
        int height = getHeight();
        // Clipping to a rectangle inset 10 px with 20 px corners keeps every band drawn below
        // inside the rounded outline.
        RectF rect = new RectF(10, 10, width - 10, height - 10);
        clipPath.addRoundRect(rect, 20, 20, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);

        int rectangleSize = canvas.getWidth()/15;
        float rectWidth = 0;

        // Multiplying before dividing limits integer truncation. For example, width 300 gives
        // rectangleSize 20, and startValue 120 gives (150 - 120) * 20 / 10 = 60 px of green.
        int leftRectWidth = (150 - this.startValue) * rectangleSize / 10;
        canvas.drawRoundRect(new RectF(0, 0, leftRectWidth, canvas.getHeight()), 20, 20, greenPaint);

        rectWidth += leftRectWidth;

        // Continuing the example, midValue 50 gives (120 - 50) * 2 = 140 px in the low-goal
        // colour, starting at x = 60.
        int leftDashRectWidth = (this.startValue - midValue) * rectangleSize / 10;
        canvas.drawRect(rectWidth, 0, rectWidth + leftDashRectWidth, canvas.getHeight(), lowGoalPaint);

        rectWidth += leftDashRectWidth;

        // This band covers units from midValue down to 10, so midValue 50 adds (50 - 10) * 2 = 80
        // px.
        int rightDashRectWidth = (midValue - 10) * rectangleSize / 10;
        canvas.drawRect(rectWidth, 0, rectWidth + rightDashRectWidth, canvas.getHeight(), dashPaint);

        rectWidth += rightDashRectWidth;

        // endValue 5 gives (10 - 5) * 2 = 10 px, bringing the running offset to 290 in the
        // example.
        int rightRectWidth = (10 - this.endValue) * rectangleSize / 10;
        canvas.drawRect(rectWidth, 0, rectWidth + rightRectWidth, canvas.getHeight(), lowGoalPaint);
        rectWidth += rightRectWidth;
        // The last green band fills whatever remains up to the right edge, 10 px in the example,
        // which also absorbs any rounding left by the integer divisions.
        canvas.drawRect(rectWidth, 0, canvas.getWidth(), canvas.getHeight(), greenPaint);

        if(listener != null)
            listener.onPositionChanged(canvas.getWidth()/15);
    }
}
