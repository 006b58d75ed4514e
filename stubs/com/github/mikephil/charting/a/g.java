/* Stand-in for the MPAndroidChart (minified) PieData: x labels, one PieDataSet, a value formatter
   and the value text size. Keeps what it is given; no drawing. */
package com.github.mikephil.charting.a;

import com.github.mikephil.charting.b.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class g {
    private final List<String> xVals;
    private final h dataSet;
    private d formatter;
    private float valueTextSize;

    public g(List<String> xVals, h dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    /** Formatter for the value texts. */
    public void a(d formatter) {
        this.formatter = formatter;
    }

    /** Size of the value texts; 0 means no value text is shown. */
    public void a(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public float getYValueSum() {
        return dataSet == null ? 0f : dataSet.getYValueSum();
    }
}
