/*
 * Lists the leave, business or remedy records handed over by the attendance summary page, under a
 * header showing the department and date it received. The "position" argument picks the record
 * type, the adapter and the title, and the "list" argument is a JSON array parsed into that type.
 * Leave and business rows open their detail pages with the clicked record's uuid.
 */
package com.valrodor.uzenith.module.message.attendance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.data.model.AppBusinessSignResult;
import com.valrodor.uzenith.data.model.AppLeaveRecordDomain;
import com.valrodor.uzenith.data.model.AppRemedyRecordDomain;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.message.approval.business.BusinessDetailFragment;
import com.valrodor.uzenith.module.message.approval.leava.LeaveDetailFragment;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PageNavigator;

import java.util.List;

public class AttendanceCommonFragment extends TitleBarFragment {
    private List<AppLeaveRecordDomain> leaveList;
    private List<AppBusinessSignResult> businessList;
    private List<AppRemedyRecordDomain> remedyList;
    private LeaveRecordAdapter leaveAdapter = null;
    private SignRecordAdapter businessAdapter = null;
    private RemedyRecordAdapter remedyAdapter = null;

    private String dept ;
    private String time ;
    /**
     * Record type chosen by the caller: 0 is leave, 1 is business and 2 is remedy. Any other value
     * leaves the list without an adapter and the title unset.
     */
    private int position;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        time = getArguments().getString("time");
        dept = getArguments().getString("dept");
        position = getArguments().getInt("position");
        // 初始化布局
        View contentView = inflater.inflate(R.layout.layout_attendance_common, null, false);
        TextView deptItem = (TextView) $(contentView, R.id.dept);
        TextView dateItem = (TextView) $(contentView, R.id.date);
        RecyclerView itemLayout = (RecyclerView) $(contentView, R.id.attendance_common_list);

        deptItem.setText(dept);
        dateItem.setText(time);

        itemLayout.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        switch (position){
            case 0:
                // The JSON string must hold an array of the chosen type; AttendanceManageFragment
                // fills it from the matching list in its statistics.
                leaveList = JsonUtils.fromJsonArray(getArguments().getString("list"),AppLeaveRecordDomain.class);
                leaveAdapter = new LeaveRecordAdapter();
                leaveAdapter.setNotifyOnChange(true);
                leaveAdapter.setItems(leaveList);
                leaveAdapter.setOnItemClickListener(new com.valrodor.uzenith.common.view.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Bundle bundle = new Bundle();
                        // The detail page receives only the record's uuid, under the
                        // "leave_detail" key.
                        bundle.putString("leave_detail", leaveAdapter.getItem(position).uuid);
                        PageNavigator.startSinglePage(AttendanceCommonFragment.this, LeaveDetailFragment.class, bundle);
                    }
                });
                itemLayout.setAdapter(leaveAdapter);
                setTitle("请假");
                break;
            case 1:
                businessList = JsonUtils.fromJsonArray(getArguments().getString("list"),AppBusinessSignResult.class);
                businessAdapter = new SignRecordAdapter();
                businessAdapter.setNotifyOnChange(true);
                businessAdapter.setItems(businessList);
                businessAdapter.setOnItemClickListener(new com.valrodor.uzenith.common.view.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Bundle bundle = new Bundle();
                        // The business detail page likewise receives only the uuid, under
                        // "business_detail".
                        bundle.putString("business_detail", businessAdapter.getItem(position).uuid);
                        PageNavigator.startSinglePage(AttendanceCommonFragment.this, BusinessDetailFragment.class, bundle);
                    }
                });
                itemLayout.setAdapter(businessAdapter);
                setTitle("公出");
                break;
            case 2:
                remedyList = JsonUtils.fromJsonArray(getArguments().getString("list"),AppRemedyRecordDomain.class);
                remedyAdapter = new RemedyRecordAdapter();
                remedyAdapter.setNotifyOnChange(true);
                // No item click listener is set for remedy rows.
                remedyAdapter.setItems(remedyList);
                itemLayout.setAdapter(remedyAdapter);
                setTitle("补打卡");
                break;
            default:break;
        }
        return contentView;
    }

    @Override
    protected String getPageName() {
        return "AttendanceCommonFragment";
    }
}
