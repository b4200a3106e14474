/*
 * Draws a range-of-motion dial. Filled pie sectors in goal-low and goal-high colours show the
 * start and end angle ranges, a dashed white arc outlines the range for the current mode, and an
 * optional arrow bitmap marks the goal angle. Below the dial, a row of coloured circles lists
 * sensor accuracy readings below 3. setData stores all inputs and invalidates. onDraw picks a
 * radius and calls drawArcs, which first sets the shared fields outerRect, innerRect and
 * arcRadius; drawSegments, drawArcSegment and drawGoalArrow then read those fields, so they depend
 * on running after it. Modes 1, 3 and 4 each map angles to the canvas differently, and any other
 * mode draws no sectors and no outline.
 */
package com.lanlero.shared.customviews.exerciseviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanlero.hp.R;
import com.lanlero.models.romdata.ROMDataModel;

import java.util.ArrayList;
import java.util.List;

public class RepetitionsArcView extends View {

    private static final String TAG = "RepetitionsArcView";

    private RectF innerRect;

    private Paint highPaint;
    private Paint lowPaint;
    private Paint arcPaint;
    /**
     * Written only by drawGoalArrow, as the point on the arc where the arrow bitmap's origin is
     * placed.
     */
    private float arcCenterX;
    private float arcCenterY;
    /**
     * Set by drawArcs to its innerRadius argument, and used by drawGoalArrow as the distance from
     * the view centre to the arrow.
     */
    private float arcRadius;
    private RectF outerRect;
    // 1 for -5.....150, 4 for 0...........-150
    private int mode = 0;
    private Path arcPath;

    private int startAngleA;
    private int startAngleB;
    private int endAngleA;
    private int endAngleB;

    /**
     * -1 means no goal arrow is drawn; drawArcs checks for this value before calling
     * drawGoalArrow.
     */
    private int goalAngle = -1;
    private ROMDataModel romData;

    private Context context;


    public RepetitionsArcView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public RepetitionsArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public RepetitionsArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * The angles are in the units of the chosen mode and are mapped to canvas degrees in
     * drawSegments and drawGoalArrow; romData may be null, in which case no accuracy labels are
     * drawn.
     */
    public void setData(int startAngleA, int startAngleB, int endAngleA, int endAngleB, int goalAngle, int mode, ROMDataModel romData) {
        this.startAngleA = startAngleA;
        this.startAngleB = startAngleB;
        this.endAngleA = endAngleA;
        this.endAngleB = endAngleB;
        this.goalAngle = goalAngle;
        this.mode = mode;
        this.romData = romData;
        invalidate();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setStyle(Paint.Style.STROKE);
        // The same dash effect is shared by all three paints, so the filled sectors are dashed
        // along their edges too.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 8}, 0.8f);
        arcPaint.setPathEffect(dashPathEffect);

        lowPaint = new Paint();
        lowPaint.setColor(this.context.getColor(R.color.goalLow));
        lowPaint.setStrokeWidth(4);
        lowPaint.setStyle(Paint.Style.FILL);
        lowPaint.setPathEffect(dashPathEffect);

        highPaint = new Paint();
        highPaint.setColor(this.context.getColor(R.color.goalHigh));
        highPaint.setStrokeWidth(4);
        highPaint.setStyle(Paint.Style.FILL);
        highPaint.setPathEffect(dashPathEffect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.i("Arc", canvas.getHeight() + " width " + canvas.getWidth());

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // The radius is the smaller side divided by 2.5, for example 300 / 2.5 = 120 for a 400x300
        // view. The value passed as innerRadius is 50 px larger, so the sectors drawn on innerRect
        // reach past the dashed outline drawn on outerRect.
        float outerRadius = viewWidth > viewHeight ? viewHeight / 2.5f : viewWidth / 2.5f;

        drawArcs(canvas, canvas.getWidth()/2, getHeight()/2, outerRadius, outerRadius+50, arcPaint, arcPaint);

        if(romData != null){
            drawAccuracyLabels(canvas, canvas.getWidth(), getHeight());
        }
    }

    /**
     * Labels are laid out in slots width / 8 wide, centred at i * rectSize - rectSize / 2; an 800
     * px width gives centres at 50, 150, 250 and so on. Each text baseline sits 120 px above the
     * bottom.
     */
    private void drawAccuracyLabels(Canvas canvas, int width, int height){
        Paint rectPaint = new Paint();
        int circleWidth = 8;
        int rectSize = width/8;
        int startPadding = rectSize/2;
        int height2 = height - 120;

        List<AccuracyLabel> accuracies = new ArrayList<>();

        if(romData != null){
            int bAccel = romData.getBAccelAccuracy();
            int bMagnet = romData.getBMagnetAccuracy();
            int bGyro = romData.getBGyroAccuracy();
            int bOri = romData.getBOrientation();

            int wAccel = romData.getWAccelAccuracy();
            int wMagnet = romData.getWMagnetAccuracy();
            int wGyro = romData.getWGyroAccuracy();
            int wOri = romData.getWOrientation();

            // A sensor is listed only when its value is below 3, with the body ("b") sensors added
            // before the ("w") sensors in accel, magnet, gyro, orientation order; for example
            // bGyro 1 adds the label "G1".
            if(bAccel < 3)
                accuracies.add(new AccuracyLabel("b", "A" + bAccel));
            if(bMagnet < 3)
                accuracies.add(new AccuracyLabel("b", "M" + bMagnet));
            if(bGyro < 3)
                accuracies.add(new AccuracyLabel("b", "G" + bGyro));
            if(bOri < 3)
                accuracies.add(new AccuracyLabel("b", "O" + bOri));

            if(wAccel < 3)
                accuracies.add(new AccuracyLabel("w", "A" + wAccel));
            if(wMagnet < 3)
                accuracies.add(new AccuracyLabel("w", "M" + wMagnet));
            if(wGyro < 3)
                accuracies.add(new AccuracyLabel("w", "G" + wGyro));
            if(wOri < 3)
                accuracies.add(new AccuracyLabel("w", "O" + wOri));
        }
        // There are at most eight labels, four per side, so the loop always breaks by i = 9 and
        // stops at the first empty slot.
        for(int i = 1; i<=9; i++){
            int xCord = i * rectSize - startPadding;
            Paint textPaint = new Paint();
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // Set the text size
            textPaint.setTextSize(getResources().getDimension(R.dimen.dimen_18sp));
            textPaint.setTextScaleX(0.5f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            rectPaint.setAntiAlias(true);
            Rect rect = new Rect();
            if(i <= accuracies.size()){
                AccuracyLabel accuracy = accuracies.get(i-1);
                // "b" labels get a blue circle with white text and "w" labels the reverse; the
                // side is always one of these two values.
                if(accuracy.getSide().equals("b")) {
                    rectPaint.setColor(context.getResources().getColor(R.color.circleBlue));
                    textPaint.setColor(context.getResources().getColor(R.color.circleWhite));
                }
                if(accuracy.getSide().equals("w")) {
                    rectPaint.setColor(context.getResources().getColor(R.color.circleWhite));
                    textPaint.setColor(context.getResources().getColor(R.color.circleBlue));
                }
                String text = accuracy.getLabel();
                textPaint.getTextBounds(text, 0, text.length(), rect);
                // The circle is centred on the text's vertical middle, and its radius is the
                // measured text width plus 8 px, so longer labels get larger circles.
                canvas.drawCircle(xCord, height2 - (rect.height()/2), rect.width() + circleWidth, rectPaint);
                canvas.drawText(text, xCord, height2, textPaint);
            } else{
                break;
            }
        }
    }

    class AccuracyLabel {
        private String side;
        private String label;

        private AccuracyLabel(String side, String label){
            this.side = side;
            this.label = label;
        }

        private String getSide() {
            return side;
        }

        private String getLabel() {
            return label;
        }
    }

    /**
     * The bounding rectangles and arcRadius are written to fields here before any drawing, because
     * drawSegments, drawArcSegment and drawGoalArrow read them rather than taking them as
     * parameters. A missing resource throws NotFoundException, which is logged and skips the rest
     * of this call.
     */
    public void drawArcs(Canvas canvas, float centerX, float centerY, float outerRadius, float innerRadius, Paint arcPaint, Paint borderPaint) {
        try {

            arcRadius = innerRadius;

            // Define bounding rectangles for the arcs
            outerRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
            innerRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

            drawSegments(canvas);

            // Canvas angles start at 3 o'clock and grow clockwise. Mode 1 outlines -5 to 150
            // degrees below the centre; mode 3 outlines -20 to 95 degrees, which matches values -5
            // to 110 under the mapping 90 - value; mode 4 sweeps -150 degrees, covering 0 to -150
            // above the centre.
            if (mode == 1) {
                // Draw the first arc
                drawArcSegment(canvas, centerX, centerY, outerRadius, innerRadius, -5, 155, arcPaint, borderPaint);
            }
            else if (mode == 3) {
                // Draw the first arc
                drawArcSegment(canvas, centerX, centerY, outerRadius, innerRadius, -20, 115, arcPaint, borderPaint);
            } else if (mode == 4) {
                // Draw the first arc
                drawArcSegment(canvas, centerX, centerY, outerRadius, innerRadius, 0, -150, arcPaint, borderPaint);
            }

            if (goalAngle != -1) {
                drawGoalArrow(goalAngle, canvas);
            }
            Paint textPaint = new Paint();
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.dimen_8sp));
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 10}, 0);
            textPaint.setPathEffect(dashPathEffect);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void drawSegments(Canvas canvas) {
        if(mode == 1){
            // Mode 1 uses the angles directly. With startAngleB 10 and startAngleA 30, the low
            // sector spans 10 to 30 and the high sector spans -5 to 10; with endAngleA 100 and
            // endAngleB 120, the low sector spans 100 to 120 and the high sector spans 120 to 150.
            drawArcSector(canvas, innerRect, lowPaint, startAngleB, startAngleA - startAngleB);
            drawArcSector(canvas, innerRect, highPaint, -5, startAngleB + 5);
            drawArcSector(canvas, innerRect, lowPaint, endAngleA, endAngleB - endAngleA);
            drawArcSector(canvas, innerRect, highPaint, endAngleB, 150 - endAngleB);
        }
        else if(mode == 3) {
            // Mode 3 maps a value v to 90 - v. With startAngleA 30 and startAngleB 10, the low
            // sector spans 60 to 80 and the high sector sweeps -15 from 95 to 80. With endAngleB
            // 60 and endAngleA 40, the high sector spans -20 to 30 and the low sector spans 30 to
            // 50.
            drawArcSector(canvas, innerRect, lowPaint, 90 - startAngleA, startAngleA - startAngleB);
            drawArcSector(canvas, innerRect, highPaint, 95, -5 - startAngleB);
            drawArcSector(canvas, innerRect, highPaint, -20, 90 - (endAngleB - 20));
            drawArcSector(canvas, innerRect, lowPaint, 90 - endAngleB, endAngleB - endAngleA);
        } else if(mode == 4){
            // Mode 4 negates the angles, and negative sweeps run counter-clockwise. With
            // startAngleA 30 and startAngleB 10, the sectors cover -30 to -10 and -10 to 0; with
            // endAngleA 100 and endAngleB 120, they run from -100 to -120 and from -120 to -150.
            drawArcSector(canvas, innerRect, lowPaint, startAngleA * -1, startAngleA - startAngleB);
            drawArcSector(canvas, innerRect, highPaint, startAngleB * -1, startAngleB + 0);
            drawArcSector(canvas, innerRect, lowPaint, endAngleA * -1, (endAngleB - endAngleA)*-1);
            drawArcSector(canvas, innerRect, highPaint, endAngleB * -1, (150 - endAngleB)*-1);
        }
    }

    /**
     * The outer arc is traced from the far end back to startAngle and stroked with both paints
     * before the second arc is added, so only the outer arc shows in those paints. The combined
     * path is then drawn with a transparent paint.
     */
    private void drawArcSegment(Canvas canvas, float centerX, float centerY, float outerRadius, float innerRadius, float startAngle, float sweepAngle, Paint arcPaint, Paint borderPaint) {
        try {
            // Create a path for the arc segment
            arcPath = new Path();
            // Add the outer arc, drawn from its end back to the start angle
            arcPath.arcTo(outerRect, startAngle + sweepAngle, -sweepAngle);

            // Draw the arc if arcPaint is not null
            if (arcPaint != null) {
                canvas.drawPath(arcPath, arcPaint);
            }

            // Draw the border if borderPaint is not null
            if (borderPaint != null) {
                canvas.drawPath(arcPath, borderPaint);
            }
            Paint mPaint = new Paint();
            mPaint.setColor(Color.TRANSPARENT);

            arcPath.arcTo(innerRect, startAngle, sweepAngle);
            canvas.drawPath(arcPath, mPaint);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * useCenter true turns the arc into a pie wedge filled to the centre of rectF. A negative
     * sweep draws counter-clockwise from the start angle.
     */
    private static void drawArcSector(Canvas canvas, RectF rectF, Paint paint, int angle, int sweep) {
        float startAngle = angle;
        float sweepAngle = sweep;

        try {
            // Draw the arc sector
            canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void drawGoalArrow(int angle, Canvas canvas) {
        Log.i(TAG, "Angle Roate: " + angle);

        // The -90 value is mapped to 0 degrees in modes 3 and 4 and to 90 degrees otherwise. Any
        // other angle is negated in mode 4, becomes 90 - angle in mode 3, and is used unchanged in
        // other modes, matching the mapping in drawSegments.
        if(angle == -90) {
            if(mode == 4 || mode == 3)
                angle = 0;
            else
                angle = 90;
        } else if(mode == 4)
            angle = angle * -1;
        else if(mode == 3)
            angle = 90 - angle;



        // The arrow's origin is placed on the circle of radius arcRadius around the canvas centre.
        // For example, mode 3 with goal 30 gives 60 degrees, so with arcRadius 170 the offset from
        // the centre is (85, about 147).
        float radians = (float) (angle * Math.PI / 180.0);
        arcCenterX = (float) (arcRadius * Math.cos(radians) + canvas.getWidth() /2);
        arcCenterY = (float) (arcRadius * Math.sin(radians) + canvas.getHeight()  /2);

        Bitmap bitmap = drawableToBitmap(context.getDrawable(R.drawable.ic_goal_arrow));

        // Save the current drawing state of the canvas
        canvas.save();

        // Translate the canvas so the origin is at the desired rotation point
        canvas.translate(arcCenterX, arcCenterY);

        // Rotate the canvas around the translated origin
        canvas.rotate(angle);

        // Draw the bitmap at the new origin
        canvas.drawBitmap(bitmap, 0, 0, arcPaint);

        // Restore the canvas to its previous state
        canvas.restore();

        Paint linePaint = new Paint();
        linePaint.setAlpha(128);
        linePaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.FILL);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 10}, 0);
        linePaint.setPathEffect(dashPathEffect);
    }

    /**
     * A BitmapDrawable returns its own bitmap without any rendering. Any other drawable is
     * rendered at its intrinsic size, so it must report a positive intrinsic width and height.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Create an empty Bitmap with the drawable's intrinsic width and height
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Create a new Bitmap object with the desired dimensions and color configuration
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Create a new Canvas object with the bitmap as its surface
        Canvas canvas = new Canvas(bitmap);
        // Set the bounds of the drawable to match the canvas size
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // Draw the drawable onto the canvas
        drawable.draw(canvas);
        // Return the bitmap representation of the drawable
        return bitmap;
    }

}
