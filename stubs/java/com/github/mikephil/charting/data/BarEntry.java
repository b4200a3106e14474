/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.BarEntry (the library is not
 * served by Maven Central). A bar value, or a stacked bar whose value is the sum of its parts.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] mVals;
    private float mNegativeSum;
    private float mPositiveSum;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    /** Stacked bar: the entry's value is the sum of vals. */
    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals;
        for (float f : vals) {
            if (f <= 0f) {
                mNegativeSum += Math.abs(f);
            } else {
                mPositiveSum += f;
            }
        }
    }

    /** The stack parts, or null for a plain bar. */
    public float[] getVals() {
        return mVals;
    }

    public float getNegativeSum() {
        return mNegativeSum;
    }

    public float getPositiveSum() {
        return mPositiveSum;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float f : vals) {
            sum += f;
        }
        return sum;
    }
}
