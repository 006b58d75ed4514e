/*
 * Supplies one BannerItemFragment per pager page and cycles through the banner list by taking the
 * position modulo its size. The page count is set separately through setCount and can exceed the
 * number of banners, which lets the pages wrap around. Both setters call notifyDataSetChanged, and
 * getItemPosition returns POSITION_NONE so every existing page is rebuilt after a change.
 */
package com.valrodor.uzenith.module.index;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valrodor.uzenith.data.model.Banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerPagerAdapter extends FragmentStatePagerAdapter{

   private List<Banner> banners = Collections.synchronizedList(new ArrayList<Banner>());

   private int count = 0;

   public BannerPagerAdapter(FragmentManager fm) {
      super(fm);
   }

   public void setBanners(List<Banner> banners){
      this.banners.clear();
      this.banners.addAll(banners);
      notifyDataSetChanged();
   }

   @Override
   public Fragment getItem(int position) {
      BannerItemFragment fragment = new BannerItemFragment();
      // With 3 banners, position 7 maps to banner 7 % 3 = 1; with an empty list the int modulo
      // throws, so count must stay 0 until banners are set.
      fragment.setBanner(banners.get(position % banners.size()));
      return fragment;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      return super.instantiateItem(container, position);
   }

   public void setCount(int length){
      count = length;
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      return count;
   }

   @Override
   public int getItemPosition(Object object) {
      return POSITION_NONE;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
   }
}
