/* Stand-in for the MPAndroidChart (minified) Highlight: which entry (x index) of which data set is
   highlighted. */
package com.github.mikephil.charting.c;

public class b_2 {
    private final int xIndex;
    private final int dataSetIndex;

    public b_2(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

}
