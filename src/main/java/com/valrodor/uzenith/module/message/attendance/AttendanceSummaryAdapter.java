/*
 * Renders each attendance summary item as a row with a label and a ring-shaped pie chart. Items
 * are string maps read through the keys "type", "count" and "info". bindSummary stores the current
 * map in a field, and setupChart, setChartData and buildCenterText then read that field during the
 * same bind. Each ring's remainder slice is setTotalCount's value minus the item's count, so
 * setTotalCount has to be called before rows bind. Clicks on a row's container go through one
 * throttled listener that passes the tagged position to the registered OnItemClickListener.
 */
package com.valrodor.uzenith.module.message.attendance;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.a.f;
import com.github.mikephil.charting.a.g;
import com.github.mikephil.charting.a.h;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.BaseRecyclerAdapter;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.utils.DensityUtils;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Map;

public class AttendanceSummaryAdapter extends BaseRecyclerAdapter {
    /**
     * Item of the row currently being bound. It is overwritten on every bind and read by the chart
     * helpers, so it only has meaning while bindSummary runs.
     */
    private Map<String, String> info;
    /**
     * Captured from the parent in inflateViewHolder and used for colors and text resources while
     * binding.
     */
    private Context context;
    private OnItemClickListener listener;
    /**
     * Shared denominator for every ring. setTotalCount stores 1 when given 0.
     */
    private int totalCount;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSummary((SummaryViewHolder) holder, position);
    }

    protected SummaryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Binding reads this field. That works because RecyclerView creates a holder before it
        // binds one.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_attendance_manage, parent, false);
        SummaryViewHolder summaryViewHolder = new SummaryViewHolder(view);
        return summaryViewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One listener is shared by all rows. The position comes from the view's tag set in
     * bindSummary, not from a captured variable, so a recycled container reports its latest
     * position.
     */
    private final OnThrottledClickListener clickListener = new OnThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                final int itemPosition = (int) tag;
                // Drops clicks whose tagged position no longer lies within the current item count,
                // and clicks made before a listener is registered.
                if (itemPosition >= 0 && itemPosition < getItemCount() && listener != null) {
                    listener.onItemClick(v, itemPosition);
                }
            }
        }
    };

    public void setTotalCount(int totalCount) {
        // A total of 0 becomes 1, so an item with count 0 yields slices of 0 and 1 instead of two
        // zero slices. Any other value is stored as given.
        totalCount = totalCount == 0 ? totalCount + 1 : totalCount;
        this.totalCount = totalCount;

    }

    protected void bindSummary(SummaryViewHolder holder, int position) {
        // Unchecked cast: each item must be a Map<String, String>. This assignment has to come
        // before setupChart, which reads info for both the center text and the slice values.
        info = (Map<String, String>) getItem(position);
        holder.infoText.setText(TextUtils.isEmpty(info.get("type")) ? "" : info.get("type"));
        setupChart(holder.pieChart, position);
        // The tag carries this row's position to the shared click listener.
        holder.container.setTag(position);
        holder.container.setOnClickListener(clickListener);
    }

    private void setupChart(PieChart mChart, int position) {
        // Slice values are shown as percentages of their sum. For example, count 3 with total 10
        // gives 30% and 70%.
        mChart.setUsePercentValues(true);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        //去掉图例
        mChart.getLegend().a(false);
        //去掉四周的padding值，使图表显示在正中间
        mChart.a(0f, 0f, 0f, 0f);
        //去掉右下角的描述文字
        mChart.setDescription("");
        //显示圆环中心的文字
        mChart.setDrawCenterText(true);
        //设置中心文字内容
        mChart.setCenterText(buildCenterText());
        //设置圆环样式
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        // The hole radius is a percentage of the chart radius, so 92 leaves a thin ring.
        mChart.setHoleRadius(92);
        mChart.setTransparentCircleAlpha(0);
        // Starts the first slice, the count, at the top of the ring.
        mChart.setRotationAngle(-90);
        setChartData(mChart, position);
        mChart.a(1000, Easing.EasingOption.EaseInOutQuad);
    }

    private void setChartData(PieChart mChart, int position) {
        //数据集合
        ArrayList<f> entries = new ArrayList<>();
        // Integer.valueOf throws NumberFormatException when "count" is missing or not an integer.
        // The count slice is added first so it takes the first color below. The second slice is
        // the rest of totalCount, so count 3 with total 10 gives 3 and 7.
        entries.add(new f(Integer.valueOf(info.get("count")), 1));//正方值
        entries.add(new f((float) totalCount - Integer.valueOf(info.get("count")), 0));//负方值
        //扇形标签，均为空
        ArrayList<String> months = new ArrayList<>();
        months.add("");
        months.add("");
        h dataSet = new h(entries, "Election Results");
        dataSet.b(0f);
        dataSet.c(1f);
        //颜色列表（选择通过资源文件创建方式）
        ArrayList<Integer> colors = new ArrayList<>();
        // Only positions 0 to 2 get an accent color for the count slice. For any later position
        // the list holds only the text10 color.
        switch (position) {
            case 0:
                colors.add(context.getResources().getColor(R.color.main_main7));
                break;
            case 1:
                colors.add(context.getResources().getColor(R.color.main_main8));
                break;
            case 2:
                colors.add(context.getResources().getColor(R.color.main_main9));
                break;
        }
        // Colors pair with entries by order, so for positions 0 to 2 this color goes to the
        // remainder slice.
        colors.add(context.getResources().getColor(R.color.text10));
        dataSet.a(colors);
        //创建PieData对象
        g data = new g(months, dataSet);
        //设置数值格式
        data.a(new com.github.mikephil.charting.b.d());
        data.a(0f);
        mChart.setData(data);
        mChart.a((com.github.mikephil.charting.c.b_2[]) null);
        //重绘
        mChart.invalidate();
    }

    private SpannableString buildCenterText() {
        // The whole "info" string is colored text3 and sized 16 dip. The size is converted to
        // pixels because AbsoluteSizeSpan is built here with a pixel size.
        SpannableString s = new SpannableString(info.get("info"));
        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text3)), 0, s.length(), 0);
        s.setSpan(new AbsoluteSizeSpan(DensityUtils.dipToPx(16f)), 0, s.length(), 0);
        return s;
    }

    /**
     * Holds the clickable container, the type label and the chart of one row.
     */
    public static class SummaryViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView infoText;
        PieChart pieChart;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            container = ViewHelper.findView(itemView, R.id.container);
            pieChart = (PieChart) ViewHelper.findView(itemView, R.id.pie_chart);
            infoText = (TextView) ViewHelper.findView(itemView, R.id.attendance_text);
        }
    }

}
