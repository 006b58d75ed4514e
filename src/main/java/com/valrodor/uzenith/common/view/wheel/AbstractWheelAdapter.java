package com.valrodor.uzenith.common.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text wheel adapters: each item is one line of text, getItem(index), shown in a
 * centred TextView with the adapter's text color and size. Subclasses give getItem and
 * getItemsCount.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    /**
     * 默认文字颜色
     */
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    /**
     * 默认文字大小 (sp)
     */
    private static final int DEFAULT_TEXT_SIZE = 18;

    /**
     * 条目上下内边距 (dp)
     */
    private static final int ITEM_PADDING_DP = 10;

    protected Context context;

    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    /**
     * Layout resource of an item view. Only a real resource id (one with a package byte, e.g.
     * 0x7f...) is inflated; any other value, such as 0 or 1, means the built-in TextView item.
     */
    private int itemResource;

    /**
     * 已注册的数据观察者
     */
    private List<DataSetObserver> observers;

    /**
     * 构造方法
     * @param context the current context
     */
    protected AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取指定条目的文字
     * @param index 条目位置
     * @return 条目文字，超出范围时为 null
     */
    public abstract CharSequence getItem(int index);

    /**
     * 设置文字颜色
     * @param textColor 颜色值
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置文字大小
     * @param textSize 文字大小 (sp)
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置条目布局资源
     * @param itemResource 布局资源 id；非资源 id 的值使用默认的 TextView 条目
     */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = createItemView(parent);
        }
        TextView textView = findTextView(convertView);
        if (textView != null) {
            CharSequence text = getItem(index);
            textView.setText(text == null ? "" : text);
            configureTextView(textView);
        }
        return convertView;
    }

    @Override
    public View getEmptyItemView(View convertView, ViewGroup parent) {
        // An empty item keeps the height of a text item, so rows beyond the ends line up.
        if (convertView == null) {
            convertView = createItemView(parent);
        }
        TextView textView = findTextView(convertView);
        if (textView != null) {
            textView.setText("");
            configureTextView(textView);
        }
        return convertView;
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * 创建条目 view
     */
    private View createItemView(ViewGroup parent) {
        if ((itemResource >>> 24) != 0) {
            return LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView textView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ITEM_PADDING_DP, context.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * 查找条目中的 TextView：条目本身或其第一个 TextView 子 view
     */
    private TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView child = findTextView(group.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 设置文字样式
     */
    private void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
    }
}
