/*
 * Keeps the last values given to setData and paints them in onDraw on a circle sized to the view.
 * setData parses the goal and range strings into integers. When a live sample is present and a
 * callback is set, it reports the colour at once and then asks for a redraw. onDraw paints filled
 * wedges first (ranges, then goals), the dashed scale over them and lines last, so the ticks and
 * the needle stay visible. Angles are Canvas degrees: y grows downward, so positive angles turn
 * clockwise.
 */
package com.lanlero.shared.customviews.exerciseviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanlero.hp.R;
import com.lanlero.models.romdata.ROMDataModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws the goal meter on the -5..150° scale (degrees clockwise from 3 o'clock, as in
 * RepetitionsArcView mode 1): the goal extension and flexion as wedges at both ends, the weekly
 * ranges as lighter wedges, the best values reached as ticks and, while a test runs, the live angle
 * as a needle. A live angle tells the callback which background colour fits: green_500 once a goal
 * is reached, color_primary otherwise.
 */
public class GoalMeterArcView extends View {

    public interface ColorCallback {
        void onColorSelected(int colorResource);
    }

    /**
     * Allows a leading minus so that single values below zero parse, e.g. "-3" gives -3;
     * parseRange uses its own pattern without it.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    private Paint arcPaint;
    private Paint goalPaint;
    private Paint rangePaint;
    private Paint bestPaint;
    private Paint needlePaint;

    private Integer extension;
    private Integer flexion;
    private int bestFlexion = -1;
    private int bestExtension = -1;
    private int[] flexionRange;
    private int[] extensionRange;
    /**
     * Only drawn while live is true; -90 points straight up.
     */
    private int angle = -90;
    private boolean live;

    private ColorCallback callback;
    private Context context;

    public GoalMeterArcView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public GoalMeterArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public GoalMeterArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    public void setCallback(ColorCallback callback) {
        this.callback = callback;
    }

    /**
     * Goal and range values come as the server's strings; a missing or unreadable one is not
     * drawn. bestFlexion/bestExtension of -1 draw no tick. The needle and the colour callback need
     * live true and a ROM sample.
     */
    public void setData(String extension, String flexion, int bestFlexion, int bestExtension,
                        String flexionRange, String extensionRange, int angle,
                        ROMDataModel romData, boolean live) {
        this.extension = parseValue(extension);
        this.flexion = parseValue(flexion);
        this.bestFlexion = bestFlexion;
        this.bestExtension = bestExtension;
        this.flexionRange = parseRange(flexionRange);
        this.extensionRange = parseRange(extensionRange);
        this.angle = angle;
        // A missing ROM sample turns live off, which hides the needle and skips the callback even
        // when the caller passed true.
        this.live = live && romData != null;
        if (this.live && callback != null) {
            // Reaching either goal is enough. With flexion 120, an angle of 125 gives green_500;
            // with extension 0, an angle of -2 does too; an angle of 60 reaches neither.
            boolean goalReached = (this.flexion != null && angle >= this.flexion)
                    || (this.extension != null && angle <= this.extension);
            callback.onColorSelected(goalReached ? R.color.green_500 : R.color.color_primary);
        }
        invalidate();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0.8f));

        goalPaint = new Paint();
        goalPaint.setColor(this.context.getColor(R.color.goalHigh));
        goalPaint.setStyle(Paint.Style.FILL);

        rangePaint = new Paint();
        rangePaint.setColor(this.context.getColor(R.color.goalLow));
        rangePaint.setStyle(Paint.Style.FILL);

        bestPaint = new Paint();
        bestPaint.setColor(this.context.getColor(R.color.green_500));
        bestPaint.setStrokeWidth(8);

        needlePaint = new Paint();
        needlePaint.setColor(Color.WHITE);
        needlePaint.setStrokeWidth(6);
        needlePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius is the shorter side divided by 2.5, e.g. 160 for a 500x400 view, which leaves
        // room around the circle.
        float radius = Math.min(getWidth(), getHeight()) / 2.5f;
        RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        if (extensionRange != null) {
            // The sweep is last minus first, so "90-110" is a 20° wedge starting at 90; useCenter
            // true closes it to the centre.
            canvas.drawArc(rect, extensionRange[0], extensionRange[1] - extensionRange[0], true, rangePaint);
        }
        if (flexionRange != null) {
            canvas.drawArc(rect, flexionRange[0], flexionRange[1] - flexionRange[0], true, rangePaint);
        }
        if (extension != null) {
            // The extension wedge runs from the -5° end of the scale to the goal, e.g. a goal of
            // 10 sweeps 15°.
            canvas.drawArc(rect, -5, extension + 5, true, goalPaint);
        }
        if (flexion != null) {
            // The flexion wedge runs from the goal to the 150° end, e.g. a goal of 120 sweeps 30°.
            canvas.drawArc(rect, flexion, 150 - flexion, true, goalPaint);
        }
        // useCenter false draws only the dashed rim from -5° to 150°, on top of the wedges.
        canvas.drawArc(rect, -5, 155, false, arcPaint);

        if (bestFlexion != -1) {
            drawRay(canvas, centerX, centerY, radius * 0.8f, radius, bestFlexion, bestPaint);
        }
        if (bestExtension != -1) {
            drawRay(canvas, centerX, centerY, radius * 0.8f, radius, bestExtension, bestPaint);
        }
        if (live) {
            drawRay(canvas, centerX, centerY, 0, radius, angle, needlePaint);
        }
    }

    private static void drawRay(Canvas canvas, float centerX, float centerY, float from, float to, int degrees, Paint paint) {
        // Converts to radians and steps along the ray; 90° gives cos 0 and sin 1, a line pointing
        // straight down.
        double radians = degrees * Math.PI / 180.0;
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        canvas.drawLine(centerX + from * cos, centerY + from * sin, centerX + to * cos, centerY + to * sin, paint);
    }

    private static Integer parseValue(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = NUMBER.matcher(value);
        // Takes the first signed integer anywhere in the text, so "110°" gives 110 and "none"
        // gives null; a run of digits beyond int range throws NumberFormatException.
        return matcher.find() ? Integer.valueOf(matcher.group()) : null;
    }

    /**
     * A range reads as its first and last whole numbers, e.g. "90-110" gives 90..110.
     */
    private static int[] parseRange(String value) {
        if (value == null) {
            return null;
        }
        // Unsigned digits only, so a minus reads as a separator: "-5-10" gives 5..10.
        Matcher matcher = Pattern.compile("\\d+").matcher(value);
        Integer first = null;
        int last = 0;
        while (matcher.find()) {
            last = Integer.parseInt(matcher.group());
            if (first == null) {
                first = last;
            }
        }
        // Text without digits gives null; a single number gives a zero-width range such as {95,
        // 95}.
        return first == null ? null : new int[]{first, last};
    }
}
