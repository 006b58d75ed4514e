/*
 * Supplies one guide page per layout id, inflating a fresh view each time the pager asks and
 * removing it when the pager drops it. The view itself serves as the page key.
 */
package com.valrodor.uzenith.module.guide;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GuidePagerAdapter extends PagerAdapter {

    private int[] layoutIds;

    public GuidePagerAdapter(int[] layoutIds) {
        // The caller's array is kept as given, not copied.
        this.layoutIds = layoutIds;
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the view it added.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without a parent, then added to the container at full width and
        // height.
        View view = LayoutInflater.from(container.getContext()).inflate(layoutIds[position], null);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return (view);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Null container or object is ignored rather than removed.
        if (container != null && object != null) {
            container.removeView((View) object);
        }
    }

}
