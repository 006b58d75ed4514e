/* Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can use. */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad;

        /** Progress (0..1) of the animated value at time fraction t (0..1). */
        public float getInterpolation(float t) {
            t = Math.max(0f, Math.min(1f, t));
            return t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
        }
    }
}
