/*
 * Tab base class: the tab host calls reinteFragment on entering to start page tracking and
 * outFragment on leaving to cancel this fragment's tagged requests and end tracking, using
 * BaseFragment's page name.
 */
package com.valrodor.uzenith.module;

import com.valrodor.uzenith.logic.api.VolleyRequests;
import com.valrodor.uzenith.utils.TrackingUtils;

/**
 * @description: 模块基类
 */
public abstract class BaseTabFragment extends TitleBarFragment {
    /**
     * 进入tab时调用此方法
     */
    public void reinteFragment() {
        TrackingUtils.startPageTrack(getPageName().replace("Fragment", ""));
    }

    /**
     * 离开tab时调用此方法
     */
    public void outFragment() {
        VolleyRequests.cancelRequests(getFragmentId());
        TrackingUtils.endPageTrack(getPageName().replace("Fragment", ""));
    }
}
