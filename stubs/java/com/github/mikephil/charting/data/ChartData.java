/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.ChartData (the library is not
 * served by Maven Central). Keeps the x labels (the given list itself) and the data sets; a data set
 * with more entries than there are x labels is refused, as the library does.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<String> mXVals;
    protected List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSets = dataSets != null ? dataSets : new ArrayList<T>();
        for (T set : mDataSets) {
            if (set.getEntryCount() > mXVals.size()) {
                throw new IllegalArgumentException("One or more of the DataSet Entry arrays are longer"
                        + " than the x-values array of this ChartData object.");
            }
        }
    }

    protected static <T> List<T> toList(T dataSet) {
        List<T> list = new ArrayList<>();
        list.add(dataSet);
        return list;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** Smallest yMin of the data sets, 0 with none. */
    public float getYMin() {
        if (mDataSets.isEmpty()) {
            return 0f;
        }
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            min = Math.min(min, set.getYMin());
        }
        return min;
    }

    /** Largest yMax of the data sets, 0 with none. */
    public float getYMax() {
        if (mDataSets.isEmpty()) {
            return 0f;
        }
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** Sets the value text color of every data set. */
    public void setValueTextColor(int color) {
        for (T set : mDataSets) {
            set.setValueTextColor(color);
        }
    }

    /** Sets the value text size of every data set. */
    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }
}
