/*
 * Fragment base that wraps subclass content in a shared layout with a title bar (left, center and
 * right views), a content area and a progress container. onCreateView is final: it inflates the
 * shared layout, wires the views, then adds the view from getContentView to the content area at
 * full size. Subclasses choose title visibility through isTitleVisibleDefault and whether to start
 * on the progress container through isShowInnerProgress. The setters below null-check their views,
 * except setRightViewParams and showInnerProgress, which need onCreateView to have run.
 */
package com.valrodor.uzenith.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.utils.ViewHelper;

public abstract class TitleBarFragment extends BaseFragment {
    private View mRootView;
    private ViewGroup mTitleBar;
    private View mLeftView;
    private TextView mRightView;
    private TextView mCenterView;
    private RelativeLayout mCenterLayout;
    private RelativeLayout mMainContent;
    private View mProgressContainer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied here; the
        // returned view is attached by the fragment machinery.
        mRootView = (RelativeLayout) inflater.inflate(R.layout.layout_with_common_title, null);
        init(mRootView);
        View contentView = getContentView(inflater);
        // A null content view leaves the content area empty.
        if (contentView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mMainContent.addView(contentView, layoutParams);
        }
        return mRootView;
    }

    protected View getRootView() {
        return mRootView;
    }

    protected abstract View getContentView(LayoutInflater inflater);

    protected void setTitleBarVisible(boolean visible) {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setLeftViewVisible(boolean visible) {
        if (mLeftView != null) {
            // INVISIBLE keeps the side view's space, whereas setTitleBarVisible uses GONE and
            // removes the bar entirely.
            mLeftView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setRightViewVisible(boolean visible) {
        if (mRightView != null) {
            mRightView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setTitle(int titleRes) {
        setTitle(getString(titleRes), null);
    }

    protected void setTitle(CharSequence title) {
        setTitle(title, null);
    }

    protected TextView getTitle() {
        return mCenterView;
    }

    protected RelativeLayout getTitleLayout() {
        return mCenterLayout;
    }

    protected void setTitle(CharSequence title, View.OnClickListener listener) {
        if (mCenterView != null) {
            mCenterView.setText(title);
            // A null listener leaves any earlier listener and clickability unchanged.
            if (listener != null) {
                mCenterView.setClickable(true);
                mCenterView.setOnClickListener(listener);
            }
        }
    }

    protected void setLeftView(int resid, View.OnClickListener listener) {
        // mLeftView is a plain View, so this call uses the overload without text.
        setView(mLeftView, resid, listener);
    }

    protected void setLeftViewListener(View.OnClickListener listener) {
        if (mLeftView != null && listener != null) {
            mLeftView.setClickable(true);
            mLeftView.setOnClickListener(listener);
        }
    }

    protected void setRightViewParams(RelativeLayout.LayoutParams layoutParams) {
        mRightView.setLayoutParams(layoutParams);
    }

    protected void setRightView(int titleRes) {
        setRightView(getString(titleRes), null);
    }

    protected void setRightView(CharSequence title, View.OnClickListener listener) {
        // Passing -1 clears the background, so a text right view has no background image; the
        // resid overload in turn sets the text to null.
        setView(mRightView, title, -1, listener);
    }

    protected void setRightView(int resid, View.OnClickListener listener) {
        setView(mRightView, null, resid, listener);
    }

    protected void setRightViewListener(View.OnClickListener listener) {
        if (mRightView != null && listener != null) {
            mRightView.setClickable(true);
            mRightView.setOnClickListener(listener);
        }
    }

    private void init(View rootView) {
        mTitleBar = (ViewGroup) $(rootView, R.id.title_bar);
        mLeftView = $(rootView, R.id.title_bar_left);
        mRightView = (TextView) $(rootView, R.id.title_bar_right);

        mCenterLayout = (RelativeLayout) $(rootView, R.id.title_bar_center_layout);
        mCenterView = (TextView) $(rootView, R.id.title_bar_center);

        mMainContent = (RelativeLayout) $(rootView, R.id.title_content);
        mProgressContainer = $(rootView, R.id.progress_bar_container);

        // Initial visibility comes from subclass hooks; the content area and the progress
        // container are shown one at a time, never both.
        mTitleBar.setVisibility(isTitleVisibleDefault() ? View.VISIBLE : View.GONE);

        if (isShowInnerProgress()) {
            mMainContent.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.GONE);
            mMainContent.setVisibility(View.VISIBLE);
        }

        ViewHelper.setPressFeedback(mLeftView);
        // The left view finishes the screen through a throttled listener by default; setLeftView
        // or setLeftViewListener with a non-null listener replaces it.
        bindClick(mLeftView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                finish();
            }
        });
    }

    private void setView(View view, int resid, View.OnClickListener listener) {
        if (view != null) {
            // -1 means no background, and any existing background is removed.
            if (resid != -1) {
                view.setBackgroundResource(resid);
            } else {
                view.setBackgroundDrawable(null);
            }
            if (listener != null) {
                view.setClickable(true);
                view.setOnClickListener(listener);
            }
        }
    }

    private void setView(TextView view, CharSequence title, int resid, View.OnClickListener listener) {
        if (view != null) {
            view.setText(title);
            if (resid != -1) {
                view.setBackgroundResource(resid);
            } else {
                view.setBackgroundDrawable(null);
            }
            if (listener != null) {
                view.setClickable(true);
                view.setOnClickListener(listener);
            }
        }
    }

    protected abstract boolean isTitleVisibleDefault();

    protected boolean isShowInnerProgress() {
        return false;
    }

    protected void showInnerProgress(boolean visible) {
        if (visible) {
            // Same swap as in init, so progress and content are never both visible. It needs
            // onCreateView to have run, because these fields are set there.
            mProgressContainer.setVisibility(View.VISIBLE);
            mMainContent.setVisibility(View.GONE);
        } else {
            mProgressContainer.setVisibility(View.GONE);
            mMainContent.setVisibility(View.VISIBLE);
        }
    }
}
