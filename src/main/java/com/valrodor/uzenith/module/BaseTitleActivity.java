/*
 * Base activity that wraps the subclass content in a shared layout with a title bar, a back button
 * and a loading area, and ends the session when a logout broadcast arrives while the screen is in
 * the foreground. Each setContentView overload inflates the common layout, places the content
 * inside it, hands the wrapper to the superclass and then calls initTitleBar. initTitleBar caches
 * the title bar views and sets their starting visibility from showsTitleBar and
 * shouldShowProgress. The title setters work only after that lookup. The logout receiver is
 * registered in onResume and removed in onPause, so it listens only between those two calls.
 */
package com.valrodor.uzenith.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ViewHelper;
import com.valrodor.uzenith.utils.ToastUtils;

/**
 * 修改界面交互，平移切换，增加标题栏
 * <br/>监听注销广播
 * */
public abstract class BaseTitleActivity extends BaseFragmentActivity{
    /**
     * Cached by initTitleBar and null until a setContentView overload has run, which is why the
     * title setters check for null.
     */
    private ViewGroup titleBar;
    private View titleBarLeft;
    private TextView titleBarRight;
    private TextView titleBarCenter;

    /**
     * The content area and the loading area are shown one at a time, and initTitleBar picks which
     * one from shouldShowProgress.
     */
    private View contentContainer;
    private View progressBarContainer;

    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is inflated into the stub inside the common layout, so it takes the
        // stub's place below the title bar.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_with_common_title, null);
        ViewStub viewStub = ((ViewStub) findViewIn(contentView, R.id.title_content_stub));
        viewStub.setLayoutResource(layoutResID);
        viewStub.inflate();
        // initTitleBar runs after the wrapper is handed to the superclass, and it looks views up
        // in the wrapper itself.
        super.setContentView(contentView);
        initTitleBar(contentView);
    }


    @Override
    public void setContentView(View view) {
        // A ready-made view skips the stub and is added straight to the wrapper at full size,
        // placed below title_bar by a RelativeLayout rule.
        RelativeLayout containerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_with_common_title, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
        containerView.addView(view, layoutParams);
        super.setContentView(containerView);
        initTitleBar(containerView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        RelativeLayout containerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_with_common_title, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
        containerView.addView(view, layoutParams);
        // The caller's params apply to the wrapper as a whole; the inner view still gets
        // match-parent below the title bar.
        super.setContentView(containerView, params);
        initTitleBar(containerView);
    }

    /**
     * 设置标题栏是否可见
     */
    protected void setTitleBarVisible(boolean visible) {
        if (this.titleBar != null) {
            this.titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setCenterTitle(getString(titleId), null);
    }

    @Override
    public void setTitle(CharSequence title) {
        setCenterTitle(title, null);
    }

    /**
     * 设置居中的标题文本
     * @param title 标题文本
     * @param clickListener 点击触发的listener
     */
    protected void setCenterTitle(CharSequence title, View.OnClickListener clickListener) {
        // Before setContentView this does nothing, not even the superclass title. A null listener
        // leaves any earlier listener in place rather than removing it.
        if (this.titleBarCenter != null) {
            this.titleBarCenter.setText(title);
            super.setTitle(title);
            if (clickListener != null) {
                titleBarCenter.setClickable(true);
                titleBarCenter.setOnClickListener(clickListener);
            }
        }
    }

    private void initTitleBar(View rootView) {
        titleBar = (ViewGroup) findViewIn(rootView, R.id.title_bar);
        titleBarLeft = findViewIn(rootView, R.id.title_bar_left);
        titleBarRight = (TextView) findViewIn(rootView, R.id.title_bar_right);
        titleBarCenter = (TextView) findViewIn(rootView, R.id.title_bar_center);
        contentContainer = findViewIn(rootView, R.id.title_content);
        progressBarContainer = findViewIn(rootView, R.id.progress_bar_container);
        // Subclasses must implement showsTitleBar to set the starting state; setTitleBarVisible
        // can change it later.
        titleBar.setVisibility(showsTitleBar() ? View.VISIBLE : View.GONE);
        // 设置进度条初始化
        if (shouldShowProgress()) {
            contentContainer.setVisibility(View.GONE);
            progressBarContainer.setVisibility(View.VISIBLE);
        }
        else{
            progressBarContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }
        // 点击返回按钮
        ViewHelper.setPressFeedback(titleBarLeft);
        // The back button calls finish, so it also gets the slide-out animation set there.
        setClickListenerSafe(titleBarLeft, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BaseTitleActivity.this.finish();
            }
        });
    }

    /**
     * 是否显示标题栏
     * @return 返回true时显示，返回false则隐藏
     */
    protected abstract boolean showsTitleBar();

    /**
     * 是否显示进度条
     * @return 返回true时显示，返回false则隐藏
     */
    protected boolean shouldShowProgress() {
        // The default keeps the content visible; a subclass that returns true starts with the
        // loading area shown and the content hidden.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, so this screen does not receive a logout
        // broadcast sent while it is in the background.
        IntentFilter filter = new IntentFilter("com.valrodor.uzenith.logout");
        LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext).registerReceiver(logoutReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the page_from_left / page_to_right pair replaces the
        // default exit transition.
        overridePendingTransition(R.anim.page_from_left, R.anim.page_to_right);
    }

    /**
     * 接收到注销广播
     * <br/>已登录时清除登录信息，回到主界面并提示登录超时
     * */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If several screens receive the broadcast, only the first finds a session to clear
            // and the rest do nothing.
            if (UserSession.isLoggedIn()) {
                UserSession.logout();
                // The session is cleared before navigating, so MainActivity starts in the
                // logged-out state.
                PageNavigator.startActivityMaybeClearTop(BaseTitleActivity.this, MainActivity.class, null, true);
                ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_token_over_time));
            }
        }
    };
}
