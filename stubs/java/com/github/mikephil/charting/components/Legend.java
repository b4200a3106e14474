/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.Legend (the library is not
 * served by Maven Central). Keeps the legend settings; the stand-in charts draw no legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Only two of the library's legend positions are defined here, and the form below lacks the
     * library's LINE form.
     */
    public enum LegendPosition {
        BELOW_CHART_LEFT, ABOVE_CHART_RIGHT
    }

    public enum LegendForm {
        SQUARE, CIRCLE
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm mShape = LegendForm.SQUARE;
    private LegendDirection mDirection = LegendDirection.LEFT_TO_RIGHT;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;
    private boolean mWordWrapEnabled = false;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public void setDirection(LegendDirection direction) {
        mDirection = direction;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }
}
