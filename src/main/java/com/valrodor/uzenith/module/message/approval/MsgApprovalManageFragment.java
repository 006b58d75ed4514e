/*
 * Hosts the three approval lists in a pager under a tab indicator, and shows or hides a marker on
 * each tab from the counts the lists report. getContentView sets up a title bar whose reminder
 * icon opens a web page, then attaches the pager adapter with a SummaryListener, then fetches each
 * tab's marker view from the indicator's children. The listener dereferences those marker fields,
 * so they have to be assigned before any list delivers its first response. Page scroll callbacks
 * blend the colour of the two tabs being crossed. The static getApprovalCounts reads the
 * timestamps the lists save and is sent with every list request.
 */
package com.valrodor.uzenith.module.message.approval;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.ColorTrackView;
import com.valrodor.uzenith.common.view.NoScrollViewPager;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.SimpleViewPagerIndicator;
import com.valrodor.uzenith.data.model.AppSummary;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.web.UrlRouter;
import com.valrodor.uzenith.utils.DensityUtils;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PreferenceUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MsgApprovalManageFragment extends TitleBarFragment {

  private SimpleViewPagerIndicator indicator;
  private NoScrollViewPager viewPager;
  private ApprovalPagerAdapter pagerAdapter;
  private View checkInOutView;
  private View workOutView;
  private View leaveView;
  /**
   * The order must match the adapter positions listed in its header comment.
   */
  private String[] titles = {"补签", "公出", "请假"};

  @Override
  protected boolean isTitleVisibleDefault() {
    return true;
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    setTitle(getString(R.string.label_approval_msg));
    setRightViewVisible(true);
    RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(24.0f), DensityUtils.dpToPx(24.0f));
    rightViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    rightViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
    rightViewParams.setMargins(DensityUtils.dpToPx(12.0f), 0, DensityUtils.dpToPx(12.0f), 0);
    setRightViewParams(rightViewParams);
    setRightView(R.drawable.ic_remind, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("title", getActivity().getString(R.string.app_name));
        UrlRouter.openUrl(getActivity(), "browser://http://m.approval.example/app-wap/approval.html", bundle);
      }
    });
    setTitle(getString(R.string.label_approval_msg));
    View view = inflater.inflate(R.layout.layout_approval_manage, null, false);
    indicator = (SimpleViewPagerIndicator) $(view, R.id.approval_indicator);
    viewPager = (NoScrollViewPager) $(view, R.id.approval_viewpager);

    indicator.setTitles(titles);
    indicator.setIndicatorColor(R.color.main_main6);
    pagerAdapter = new ApprovalPagerAdapter(getChildFragmentManager(), new SummaryListener() {
      @Override
      public void onSummaryLoaded(AppSummary summary) {
        // A null summary changes nothing. Each count above 0 shows that tab's marker and anything
        // else hides it; because each list zeroes its own count, only the other tabs can show a
        // marker from a given response.
        if (summary != null) {
          if (summary.checkInOutCount > 0) checkInOutView.setVisibility(View.VISIBLE);
          else checkInOutView.setVisibility(View.GONE);
          if (summary.leaveCount > 0) leaveView.setVisibility(View.VISIBLE);
          else leaveView.setVisibility(View.GONE);
          if (summary.workOutCount > 0) workOutView.setVisibility(View.VISIBLE);
          else workOutView.setVisibility(View.GONE);
        }
      }
    });
    // With three pages, a limit of 2 keeps every list fragment alive, so switching tabs keeps each
    // list's rows and offset.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(pagerAdapter);
    // Each indicator child is assumed to be a RelativeLayout holding a ColorTrackView at index 0
    // and the marker at index 1.
    int childCount = indicator.getChildCount();
    for (int i = 0; i < childCount; i++) {
      RelativeLayout itemView = (RelativeLayout) indicator.getChildAt(i);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          VdsAgent.onClick(this, v);
          // The clicked tab's view id is used as the page index, so each tab's id must equal its
          // position.
          viewPager.setCurrentItem(v.getId());
        }
      });
      // Children beyond index 2 get a click handler but no marker field.
      switch (i) {
        case 0:
          checkInOutView = itemView.getChildAt(1);
          break;
        case 1:
          workOutView = itemView.getChildAt(1);
          break;
        case 2:
          leaveView = itemView.getChildAt(1);
          break;
        default:
          break;
      }
    }
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A positive offset means the pager sits between position and position + 1. For example,
        // an offset of 0.3 gives the left tab progress 0.7 and the right tab 0.3, and every other
        // tab is reset to 0; at offset 0 no colours change.
        if (positionOffset > 0) {
          RelativeLayout left = (RelativeLayout) indicator.getChildAt(position);
          RelativeLayout right = (RelativeLayout) indicator.getChildAt(position + 1);
          ColorTrackView trackView_left = (ColorTrackView) left.getChildAt(0);
          ColorTrackView trackView_right = (ColorTrackView) right.getChildAt(0);
          trackView_left.setDirection(1);
          trackView_right.setDirection(0);
          trackView_left.setProgress(1 - positionOffset);
          trackView_right.setProgress(positionOffset);
          int tabCount = indicator.getChildCount();
          for (int i = 0; i < tabCount; i++) {
            ColorTrackView itemTrackView = (ColorTrackView) ((RelativeLayout) indicator.getChildAt(i)).getChildAt(0);
            if (itemTrackView != trackView_left && itemTrackView != trackView_right) {
              itemTrackView.setProgress(0);
            }
          }
        }
        // Runs on every scroll callback, including offset 0, so the indicator line follows the
        // pager exactly.
        indicator.scroll(position, positionOffset);
      }

      @Override
      public void onPageSelected(int position) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    return view;
  }

  /**
   * Builds the map of keys "1", "2" and "3", each holding the stored value or "0" when it is
   * missing or empty. Nothing stored gives three "0" values, and any other stored keys are
   * dropped.
   */
  public static Map getApprovalCounts() {
    // The key is the organisation, and the lists' showData writes the JSON timestamp there.
    String jsonString = PreferenceUtils.getString(UserSession.getOrg(), "");
    Map<String, String> map;
    if (StringUtils.isEmpty(jsonString)) map = new HashMap();
    else map = JsonUtils.jsonToMap(jsonString);
    Map<String, String> timestamp = new HashMap<>();
    timestamp.put("1", StringUtils.isEmpty(map.get("1")) ? "0" : map.get("1"));//补签
    timestamp.put("2", StringUtils.isEmpty(map.get("2")) ? "0" : map.get("2"));
    timestamp.put("3", StringUtils.isEmpty(map.get("3")) ? "0" : map.get("3"));//请假
    return timestamp;
  }

  @Override
  protected String getPageName() {
    return "MsgApprovalManageFragment";
  }
}
