/*
 * Supplies the two pages of the cloud files pager: index 0 builds an IndividualFilesFragment and
 * index 1 a CompanyFilesFragment. getItemPosition always returns POSITION_NONE, so a data set
 * change makes the pager drop and rebuild its pages. The other overrides just pass through to
 * FragmentStatePagerAdapter.
 */
package com.valrodor.uzenith.module.message.cloud;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valrodor.uzenith.module.TitleBarFragment;

public class CloudFilesPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the number of cases handled in getItem.
     */
    private static int pageCount = 2;

    public CloudFilesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int fragmentIndex) {
        TitleBarFragment fragment = null;
        switch (fragmentIndex) {
            case 0:
                fragment = new IndividualFilesFragment();
                break;
            case 1:
                fragment = new CompanyFilesFragment();
                break;
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that existing pages are no longer valid. Each
        // notifyDataSetChanged then recreates the fragments instead of keeping the old ones.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }
}
