package com.valrodor.uzenith.common;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Swaps a filter bar for a search bar inside their common container. The container fades out
 * during the first half, the two bars swap visibility at the middle, and the container fades back
 * in during the second half. By default the filter bar is hidden (GONE) and the search bar shown;
 * after reverse() the search bar is hidden and the filter bar shown. Start it on the container
 * that holds both bars.
 */
public class FilterAnimation extends Animation {

    private static final long DURATION = 300;

    private final View filterView;

    private final View searchView;

    /**
     * false: filter bar out, search bar in. true: search bar out, filter bar in.
     */
    private boolean reversed = false;

    /**
     * Set once the visibilities have been swapped, so each run swaps them only once.
     */
    private boolean swapped = false;

    public FilterAnimation(View filterView, View searchView) {
        this.filterView = filterView;
        this.searchView = searchView;
        setDuration(DURATION);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Flips the direction, so the search bar goes and the filter bar comes back. Call it before
     * the animation is started.
     */
    public void reverse() {
        reversed = !reversed;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        swapped = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 0.5f) {
            // 1 at the start down to 0 at the middle.
            t.setAlpha(1.0f - interpolatedTime * 2.0f);
        } else {
            if (!swapped) {
                swapped = true;
                View outView = reversed ? searchView : filterView;
                View inView = reversed ? filterView : searchView;
                if (outView != null) {
                    outView.setVisibility(View.GONE);
                }
                if (inView != null) {
                    inView.setVisibility(View.VISIBLE);
                }
            }
            // 0 at the middle back up to 1 at the end.
            t.setAlpha(interpolatedTime * 2.0f - 1.0f);
        }
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
