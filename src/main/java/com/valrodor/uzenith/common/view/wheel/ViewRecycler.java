package com.valrodor.uzenith.common.view.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Caches item views removed from a wheel's container so they can be reused. Views for in-range
 * indices, or any index on a cyclic wheel, go to itemsList. Out-of-range views on a non-cyclic
 * wheel go to invalidViews. Both lists stay null until the first view is recycled.
 */
public class ViewRecycler {

    /**
     * 缓存的有效视图列表
     */
    private List<View> itemsList;

    /**
     * 缓存的无效视图列表
     */
    private List<View> invalidViews;

    public ViewRecycler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * 从指定的容器清除视图，store to cache
     * @param parent the parent
     * @param first the first item number
     * @param checker the checker
     * @return the first item number
     */
    public int recycleItems(LinearLayout parent, int first,
                                       ViewFilter checker) {
        // index tracks the item number of the child being checked and advances every pass. i
        // advances only when a child is kept, because removeViewAt shifts the next child into slot
        // i.
        int index = first;
        for (int i = 0; i < parent.getChildCount();) {
            if (!checker.contains(index)) {
                recycleView(parent.getChildAt(i), index);
                parent.removeViewAt(i);
                // first moves only while children are removed from the front. Example: first=3,
                // children for items 3, 4 and 5, and the checker keeps only 5. Items 3 and 4 are
                // both removed at slot 0, so 5 is returned.
                if (i == 0) { // 第一个需加 1
                    first++;
                }
            } else { // 排查下一个
                i++;
            }
            index++;
        }
        return first;
    }

    /**
     * 获取缓存的视图
     * @return 第一个视图或 null
     */
    public View getCurrentView() {
        // Both getters hand out the oldest cached view and remove it from the cache.
        return pollView(itemsList);
    }

    /**
     * 获取无效缓存视图
     * @return 第一个无效视图或null
     */
    public View getInvalidView() {
        return pollView(invalidViews);
    }

    /**
     * 清除所有缓存视图
     */
    public void clearAll() {
        if (itemsList != null) {
            itemsList.clear();
        }
        if (invalidViews != null) {
            invalidViews.clear();
        }
    }

    /**
     * 添加视图至指定列表，列表为 null 时新建
     */
    private List<View> addToList(View view, List<View> cache) {
        if (cache == null) {
            cache = new LinkedList<>();
        }
        cache.add(view);
        // The list may be newly created here, so the caller must store the returned list.
        return cache;
    }

    /**
     * 回收视图
     *
     * @param view the view to recycle
     * @param index the index of items for the view
     */
    private void recycleView(View view, int index) {
        int count = wheelView.getViewAdapter().getItemsCount();

        // A cyclic wheel wraps indices, so only a non-cyclic wheel has out-of-range views.
        if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
            // 添加至无效视图表
            invalidViews = addToList(view, invalidViews);
        } else {
            // Lifts negative indices into range. Example: count 5, index -7 becomes -2 and then 3.
            while (index < 0) {
                index = count + index;
            }
            int itemIndex = index % count;

            // 添加至正常缓存视图表
            itemsList = addToList(view, itemsList);
        }
    }

    /**
     * 查询首个缓存视图
     * @param list the list to check
     * @return 第一个视图或null
     */
    private View pollView(List<View> list) {
        // Returns null when the list is null or empty.
        View view = null;
        if (list != null && list.size() > 0) {
            view = list.get(0);
            list.remove(0);
        }
        return view;
    }

    /**
     * Wheel view instance
     */
    private WheelView wheelView;

}
