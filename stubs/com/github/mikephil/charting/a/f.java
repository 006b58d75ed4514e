/* Stand-in for the MPAndroidChart (minified) Entry: one chart value and the x index it belongs to. */
package com.github.mikephil.charting.a;

public class f {
    private final float val;
    private final int xIndex;

    public f(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
