/* Stand-in for MPAndroidChart's PieChart (a renderer, not rebuilt here): a plain View that keeps
   its data and settings and computes what it would show (slice shares, angles, value texts).
   Nothing is drawn. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.a.f;
import com.github.mikephil.charting.a.g;
import com.github.mikephil.charting.a.h;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.c.b_2;

import java.util.List;

public class PieChart extends View {

    /** The chart legend; only whether it is shown is kept. */
    public static class Legend {
        private boolean enabled = true;

        public void a(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private final Legend legend = new Legend();
    private g data;
    private b_2[] highlighted;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private final float[] extraOffsets = new float[4];
    private String description;
    private boolean drawCenterText = true;
    private CharSequence centerText;
    private boolean drawHoleEnabled = true;
    private int holeColor;
    private float holeRadius;
    private int transparentCircleAlpha;
    private float rotationAngle;
    private int animationMillis;
    private Easing.EasingOption animationEasing;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Extra offsets left, top, right, bottom. */
    public void a(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Hole radius in percent of the chart radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Angle, in degrees, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setData(g data) {
        this.data = data;
        highlighted = null;
    }

    /** Highlights the given entries; null clears all highlights. */
    public void a(b_2[] highlights) {
        highlighted = highlights == null || highlights.length == 0 ? null : highlights.clone();
    }

    /** Animates the chart in over durationMillis; here only the settings are kept. */
    public void a(int durationMillis, Easing.EasingOption easing) {
        animationMillis = durationMillis;
        animationEasing = easing;
    }

    public g getData() {
        return data;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public float[] getExtraOffsets() {
        return extraOffsets.clone();
    }

    public String getDescription() {
        return description;
    }

    public boolean isDrawCenterTextEnabled() {
        return drawCenterText;
    }

    /** The center text, or null when center text is switched off. */
    public CharSequence getCenterText() {
        return drawCenterText ? centerText : null;
    }

    public boolean isDrawHoleEnabled() {
        return drawHoleEnabled;
    }

    public int getHoleColor() {
        return holeColor;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public int getTransparentCircleAlpha() {
        return transparentCircleAlpha;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public b_2[] getHighlighted() {
        return highlighted == null ? null : highlighted.clone();
    }

    public int getAnimationMillis() {
        return animationMillis;
    }

    public Easing.EasingOption getAnimationEasing() {
        return animationEasing;
    }

    private List<f> entries() {
        return data == null || data.getDataSet() == null ? null : data.getDataSet().getEntries();
    }

    /** Share of each slice in percent of the sum of all values (0 for every slice if the sum is 0). */
    public float[] getPercentages() {
        List<f> entries = entries();
        if (entries == null) {
            return new float[0];
        }
        float sum = data.getYValueSum();
        float[] out = new float[entries.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = sum == 0f ? 0f : entries.get(i).getVal() / sum * 100f;
        }
        return out;
    }

    /** Sweep angle, in degrees, of each slice. */
    public float[] getDrawAngles() {
        float[] percent = getPercentages();
        for (int i = 0; i < percent.length; i++) {
            percent[i] = percent[i] * 3.6f;
        }
        return percent;
    }

    /** Start angle of each slice, beginning at the rotation angle and going clockwise. */
    public float[] getAbsoluteAngles() {
        float[] sweep = getDrawAngles();
        float[] out = new float[sweep.length];
        float angle = rotationAngle;
        for (int i = 0; i < sweep.length; i++) {
            out[i] = angle;
            angle += sweep[i];
        }
        return out;
    }

    /**
     * The text shown on each slice: the percentage (when percent values are used) or the raw value,
     * through the data's formatter when one is set.
     */
    public String[] getValueTexts() {
        List<f> entries = entries();
        if (entries == null) {
            return new String[0];
        }
        float[] percent = getPercentages();
        String[] out = new String[entries.size()];
        for (int i = 0; i < out.length; i++) {
            float value = usePercentValues ? percent[i] : entries.get(i).getVal();
            out[i] = data.getFormatter() != null ? data.getFormatter().format(value) : String.valueOf(value);
        }
        return out;
    }
}
