/*
 * Hosts two document tabs, personal and company, in a NoScrollViewPager fed by
 * CloudFilesPagerAdapter, with a SimpleViewPagerIndicator above it. A title-bar button opens
 * DownloadRecordFragment. Tapping a tab moves the pager, and the pager's scroll callbacks move the
 * indicator and blend the colours of the two tab labels being crossed. The indicator's children
 * are therefore cast to RelativeLayouts whose first child is a ColorTrackView.
 */
package com.valrodor.uzenith.module.message.cloud;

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
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.utils.PageNavigator;

public class CloudFilesFragment extends TitleBarFragment {
    public static String INDIVIDUAL_KEY = "individual";
    public static String COMPANY_KEY = "company";
    /**
     * Tab labels, in page order.
     */
    private String[] tabTitles = {"个人资料", "公司资料"};

    private SimpleViewPagerIndicator indicator;
    private NoScrollViewPager viewPager;
    private CloudFilesPagerAdapter pagerAdapter;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_cloud_files, null, false);
        setTitle(getString(R.string.label_cloud_files));
        setRightViewVisible(true);
        setRightView(R.drawable.ic_download, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                PageNavigator.startSinglePage(CloudFilesFragment.this, DownloadRecordFragment.class, null);
            }
        });

        indicator = (SimpleViewPagerIndicator) $(view, R.id.file_indicator);
        viewPager = (NoScrollViewPager) $(view, R.id.file_viewpager);

        indicator.setTitles(tabTitles);
        pagerAdapter = new CloudFilesPagerAdapter(getChildFragmentManager());

        // A limit of 1 keeps the neighbouring page alive, so with two tabs both pages stay created
        // while switching.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        final int childCount = indicator.getChildCount();
        for (int index = 0; index < childCount; index++) {
            RelativeLayout child = (RelativeLayout) indicator.getChildAt(index);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The clicked child's view id is used as the page index, so each tab must
                    // carry an id equal to its position.
                    viewPager.setCurrentItem(v.getId());
                }
            });
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Colours are blended only in the middle of a swipe. At offset 0 the pager is
                // resting on a page, and position + 1 could be past the last tab.
                if (positionOffset > 0) {
                    RelativeLayout left = (RelativeLayout) indicator.getChildAt(position);
                    RelativeLayout right = (RelativeLayout) indicator.getChildAt(position + 1);

                    ColorTrackView leftTv = (ColorTrackView) left.getChildAt(0);
                    ColorTrackView rightTv = (ColorTrackView) right.getChildAt(0);

                    // The left label fills from one side and the right label from the other: at
                    // offset 0.3 the left label gets 0.7 and the right label gets 0.3.
                    leftTv.setDirection(1);
                    rightTv.setDirection(0);

                    leftTv.setProgress(1 - positionOffset);
                    rightTv.setProgress(positionOffset);

                    int count = indicator.getChildCount();
                    // Every other label is reset to 0 so that no tab outside the pair being
                    // crossed is left partly coloured.
                    for (int i = 0; i < count; i++) {
                        ColorTrackView view = (ColorTrackView) ((RelativeLayout) indicator.getChildAt(i)).getChildAt(0);
                        if (view != leftTv && view != rightTv) {
                            view.setProgress(0);
                        }
                    }
                }
                // The indicator moves on every callback, including at offset 0 when no blending
                // happens.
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

    @Override
    protected String getPageName() {
        return "CloudFilesFragment";
    }
}
