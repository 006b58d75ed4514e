/*
 * Supplies the three approval tabs of the pager by building a new list fragment for each position
 * and giving each one the same summary listener, so every list can report loaded counts back to
 * the host. Position 0 gives the remedy list, 1 the business list and 2 the leave list.
 */
package com.valrodor.uzenith.module.message.approval;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.valrodor.uzenith.module.TitleBarFragment;

/*
 补签—0
 公出—1
 请假—2
 */
public class ApprovalPagerAdapter extends FragmentStatePagerAdapter {
  private SummaryListener summaryListener;
  private static int pageCount = 3;

  public ApprovalPagerAdapter(FragmentManager fragmentManager, SummaryListener summaryListener) {
    super(fragmentManager);
    this.summaryListener = summaryListener;
  }

  @Override
  public Fragment getItem(int position) {
    TitleBarFragment fragment = null;
    // A position outside 0–2 would return null; getCount keeps the pager from asking for one.
    switch (position) {
      case 0:
        fragment = new RemedyApprovalFragment(this.summaryListener);
        break;
      case 1:
        fragment = new BusinessApprovalFragment(this.summaryListener);
        break;
      case 2:
        fragment = new LeaveApprovalFragment(this.summaryListener);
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
    // POSITION_NONE makes the pager drop and recreate its pages after any notifyDataSetChanged
    // call.
    return PagerAdapter.POSITION_NONE;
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
