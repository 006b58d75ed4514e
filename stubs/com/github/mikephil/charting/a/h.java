/* Stand-in for the MPAndroidChart (minified) PieDataSet: the slice entries, a label, slice colors,
   slice spacing and selection shift. Keeps what it is given; no drawing. */
package com.github.mikephil.charting.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class h {
    private final List<f> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;

    public h(List<f> entries, String label) {
        this.entries = entries == null ? new ArrayList<f>() : entries;
        this.label = label;
    }

    /** Space between slices, in dp. */
    public void b(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    /** How far a selected slice moves out, in dp. */
    public void c(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    /** Slice colors; used in turn, wrapping when there are more slices than colors. */
    public void a(List<Integer> colors) {
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
    }

    /** Color of the slice at index, or 0 when no colors are set. */
    public int getColor(int index) {
        if (colors.isEmpty()) {
            return 0;
        }
        return colors.get(Math.abs(index) % colors.size());
    }

    /** Sum of all entry values. */
    public float getYValueSum() {
        float sum = 0f;
        for (f e : entries) {
            sum += e.getVal();
        }
        return sum;
    }
}
