/* Stand-in for the MPAndroidChart (minified) PercentFormatter: turns a percentage into text such
   as "25.0 %". */
package com.github.mikephil.charting.b;

import java.text.DecimalFormat;

public class d {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String format(float percent) {
        return format.format(percent) + " %";
    }
}
