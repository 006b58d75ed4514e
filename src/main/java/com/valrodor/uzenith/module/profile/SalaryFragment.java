/*
 * Shows salary records as pages of a ViewPager with a tab strip. Records are fetched by a
 * SalaryPresenter built with a SalaryRemote. On every resume the adapter is emptied first. After
 * UserSession.requireLogin succeeds, the screen either asks the presenter for the records of the
 * user's org or, if records are already cached, shows the cached list again. Fetched data reaches
 * updateRecords through the callback's showData. updateRecords replaces the cache, refreshes the
 * adapter and tabs, jumps to the last page and switches between the pager and the empty view. If
 * the user cancels the login, the screen closes.
 */
package com.valrodor.uzenith.module.profile;

import com.astuetz.PagerSlidingTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.SalaryRecord;
import com.valrodor.uzenith.data.remote.SalaryRemote;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.SalaryPresenter;
import com.valrodor.uzenith.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SalaryFragment extends TitleBarFragment {

    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private SalaryPagerAdapter adapter;
    private View emptyIcon;
    private View emptyContainer;
    private SalaryPresenter presenter;
    /**
     * Cache of the last loaded records, kept across resumes. While it is non-empty, onResume
     * reuses it instead of loading again. The same list object is handed to the adapter.
     */
    private List<SalaryRecord> records = Collections.synchronizedList(new ArrayList<SalaryRecord>());
    /**
     * The view side given to SalaryPresenter. showError does nothing, so a failed load leaves the
     * screen as it was.
     */
    private ModelListView<SalaryPresenter, List<SalaryRecord>> callback = new ModelListView<SalaryPresenter, List<SalaryRecord>>() {

        @Override
        public void showData(List<SalaryRecord> salaryRecord) {
            updateRecords(salaryRecord);
        }

        @Override
        public void showError() {

        }

        @Override
        public void setLoading(boolean loading) {
            showInnerProgress(loading);
        }

        @Override
        public void attachPresenter(SalaryPresenter salaryPresenter) {
            presenter = com.google.common.base.Preconditions.checkNotNull(salaryPresenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }


        // Replaces the cached records with the new list and rebuilds the pages. For 3 records the
        // pager lands on item 2, the last page. For an empty list the pager is hidden and the
        // empty container is shown.
        public void updateRecords(List<SalaryRecord> salaryRecord) {
            records.clear();
            records.addAll(salaryRecord);
            adapter.setRecords(records);
            tabStrip.notifyDataSetChanged();
            // The empty icon is hidden on every update, whatever the record count.
            emptyIcon.setVisibility(View.GONE);
            if (records.size() > 0) {
                pager.setCurrentItem(records.size() - 1);
            }
            if (adapter.getCount() > 0) {
                pager.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            } else {
                pager.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }


    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(R.string.label_salary);
        View view = inflater.inflate(R.layout.layout_salary, null);
        pager = (ViewPager) $(view, R.id.salary_detail);
        emptyIcon = $(view, R.id.empty_ic);
        // Keeps two pages on each side of the current page alive.
        pager.setOffscreenPageLimit(2);
        tabStrip = (PagerSlidingTabStrip) $(view, R.id.pager_tab_strip);

        tabStrip.setTextColorResource(R.color.text1);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen.text_size_large));
        adapter = new SalaryPagerAdapter();
        pager.setAdapter(adapter);
        // The tab strip is bound after the pager has its adapter, so it can read the pages from
        // it.
        tabStrip.setViewPager(pager);
        emptyContainer = $(view, R.id.empty_data_container);
        presenter = new SalaryPresenter(new SalaryRemote(), callback);
        return view;
    }

    @Override
    protected String getPageName() {
        return SalaryFragment.class.getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts from an empty adapter, so no pages show until the login check
        // completes.
        adapter.setRecords(new ArrayList<SalaryRecord>());
        tabStrip.notifyDataSetChanged();

        UserSession.requireLogin(getActivity(), new UserSession.LoginCallback() {
            @Override
            public void onSuccess() {
                // Loads only while the cache is empty. A load that returns no records leaves it
                // empty, so the next resume asks again.
                if (records.isEmpty()) {
                    presenter.loadSalaryRecords(UserSession.getOrg());
                } else {
                    adapter.setRecords(records);
                    tabStrip.notifyDataSetChanged();
                    if (records.size() > 0) {
                        pager.setCurrentItem(records.size() - 1);
                    }
                }
                // The gesture guide dialog is shown after every successful login check, whichever
                // branch ran.
                DialogUtils.showGestureGuideDialog(getActivity());
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
}
