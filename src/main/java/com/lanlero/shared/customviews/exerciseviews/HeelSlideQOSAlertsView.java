/*
 * Redraws from the ROM sample stored by setData. onDraw collects a badge for each of the eight
 * readings whose value is below 3: the b readings first, then the w readings, each side in the
 * order A, M, G, O. It then paints the badges left to right in eight equal slots.
 */
package com.lanlero.shared.customviews.exerciseviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lanlero.hp.R;
import com.lanlero.models.romdata.ROMDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one row of sensor accuracy badges under the heel slide bar: every reading of the last ROM
 * sample below 3 gets a badge ("b" blue patch, "w" white patch). A null sample clears the row.
 */
public class HeelSlideQOSAlertsView extends View {

    private ROMDataModel romData;
    private Context context;

    public HeelSlideQOSAlertsView(Context context) {
        super(context);
        this.context = context;
    }

    public HeelSlideQOSAlertsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HeelSlideQOSAlertsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setData(ROMDataModel romData) {
        this.romData = romData;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (romData == null) {
            return;
        }
        List<String[]> badges = new ArrayList<>();
        addBadge(badges, "b", "A", romData.getBAccelAccuracy());
        addBadge(badges, "b", "M", romData.getBMagnetAccuracy());
        addBadge(badges, "b", "G", romData.getBGyroAccuracy());
        addBadge(badges, "b", "O", romData.getBOrientation());
        addBadge(badges, "w", "A", romData.getWAccelAccuracy());
        addBadge(badges, "w", "M", romData.getWMagnetAccuracy());
        addBadge(badges, "w", "G", romData.getWGyroAccuracy());
        addBadge(badges, "w", "O", romData.getWOrientation());

        // Eight slots across the width, badges centred in each slot and vertically centred.
        int slotWidth = getWidth() / 8;
        int baseline = getHeight() / 2;
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textPaint.setTextSize(getResources().getDimension(R.dimen.dimen_18sp));
        textPaint.setTextScaleX(0.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        for (int i = 0; i < badges.size(); i++) {
            String[] badge = badges.get(i);
            // b badges get a circleBlue fill with circleWhite text; any other side gets the two
            // colours swapped.
            boolean blue = badge[0].equals("b");
            circlePaint.setColor(context.getColor(blue ? R.color.circleBlue : R.color.circleWhite));
            textPaint.setColor(context.getColor(blue ? R.color.circleWhite : R.color.circleBlue));
            // Badges fill slots from the left and leave no gap for readings at 3 or above, e.g. on
            // an 800 px width the third badge is centred at x 250.
            int x = i * slotWidth + slotWidth / 2;
            textPaint.getTextBounds(badge[1], 0, badge[1].length(), bounds);
            // The circle is centred half the text height above the baseline, so it sits around the
            // glyphs; its radius is the text width plus 8 px.
            canvas.drawCircle(x, baseline - bounds.height() / 2, bounds.width() + 8, circlePaint);
            canvas.drawText(badge[1], x, baseline, textPaint);
        }
    }

    private static void addBadge(List<String[]> badges, String side, String sensor, int accuracy) {
        if (accuracy < 3) {
            // The label joins the letter and the value, e.g. "M" with accuracy 2 gives "M2"; a
            // negative value also counts as below 3.
            badges.add(new String[]{side, sensor + accuracy});
        }
    }
}
