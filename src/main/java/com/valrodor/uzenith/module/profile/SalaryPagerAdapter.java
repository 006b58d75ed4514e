/*
 * Builds one ViewPager page per salary record, showing the total, the date, and a block for each
 * salary detail with its sub-items. Each page is inflated from scratch in instantiateItem and its
 * view is returned as the page key, which isViewFromObject compares by identity. setRecords
 * replaces the whole list and, because getItemPosition reports every page as gone, the pager
 * rebuilds all pages with the new data. The list is wrapped with Collections.synchronizedList, so
 * each single call on it holds a lock.
 */
package com.valrodor.uzenith.module.profile;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.SalaryDetail;
import com.valrodor.uzenith.data.model.SalaryItem;
import com.valrodor.uzenith.data.model.SalaryRecord;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SalaryPagerAdapter extends PagerAdapter {

    private List<SalaryRecord> salaryRecords = Collections.synchronizedList(new ArrayList<SalaryRecord>());

    @Override
    public int getCount() {
        return salaryRecords.size();
    }

    // creates a page for the ViewPager
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SalaryRecord record = salaryRecords.get(position);
        // Inflated with no parent, so the layout's root params are dropped; params are set
        // explicitly when the view is added below.
        View view = LayoutInflater.from(UZenithApplication.sGlobalContext).inflate(R.layout.item_salary, null);

        LinearLayout container_layout = (LinearLayout) ViewHelper.findView(view, R.id.salary_detail_container);

        TextView salaryTotal = (TextView) ViewHelper.findView(view, R.id.salary_total);
        salaryTotal.setText(TextUtils.isEmpty(record.total) ? "" : record.total);

        TextView salaryMonth = (TextView) ViewHelper.findView(view, R.id.salary_month);
        salaryMonth.setText(TextUtils.isEmpty(record.date) ? "" : record.date);

        // Each detail becomes one block: its title followed by its sub-item rows in list order.
        for (SalaryDetail detail : record.details) {
            View salaryItem = LayoutInflater.from(UZenithApplication.sGlobalContext).inflate(R.layout.layout_salary_item, null);

            LinearLayout salary_item_container = (LinearLayout) ViewHelper.findView(salaryItem, R.id.salary_sub_item_container);
            TextView salary_title = (TextView) ViewHelper.findView(salaryItem, R.id.salary_title);
            salary_title.setText(detail.title);

            for (int i = 0; i < detail.subItems.size(); i++) {
                SalaryItem si = detail.subItems.get(i);
                View subItem = LayoutInflater.from(UZenithApplication.sGlobalContext).inflate(R.layout.layout_salary_sub_item, null);
                TextView salary_sub_title = (TextView) ViewHelper.findView(subItem, R.id.salary_sub_title);
                TextView salary_sub_value = (TextView) ViewHelper.findView(subItem, R.id.salary_sub_value);

                salary_sub_title.setText(TextUtils.isEmpty(si.title) ? "" : si.title);
                salary_sub_value.setText(TextUtils.isEmpty(si.value) ? "" : si.value);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                salary_item_container.addView(subItem, llp);

                // Dividers go only between rows, so a detail with 3 sub-items gets row, divider,
                // row, divider, row: 2 dividers and none after the last row.
                if (i != detail.subItems.size() - 1) {
                    View divider = new View(container.getContext());
                    divider.setBackgroundColor(UZenithApplication.sGlobalContext.getResources().getColor(R.color.main_background));

                    // Each divider is a 2-pixel-high strip that fills the width, coloured with the
                    // main background colour.
                    llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    salary_item_container.addView(divider, llp);
                }
            }

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            container_layout.addView(salaryItem, llp);
        }

        if (view != null) {
            // Detaches the page from any previous parent first, because addView throws if the
            // child already has one.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup)
                ((ViewGroup) view.getParent()).removeView(view);

            container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        return view;
    }

    // returns true if the views are the same
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    // removes the page from the ViewPager
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container != null)
            container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages,
        // which is how setRecords gets new data shown on pages already built.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions give "" instead of throwing; the title uses the record's month
        // while the page body shows its date.
        return position >= 0 && position <= salaryRecords.size() - 1 ? salaryRecords.get(position).month : "";
    }

    /**
     * Copies the given records into the adapter's own list; later changes to the caller's list do
     * not change the pager.
     */
    public void setRecords(List<SalaryRecord> r) {
        salaryRecords.clear();
        salaryRecords.addAll(r);
        notifyDataSetChanged();
    }
}
