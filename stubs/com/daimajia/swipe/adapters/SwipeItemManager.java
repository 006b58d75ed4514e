/* Stand-in for the daimajia swipe item manager behind RecyclerSwipeAdapter.mItemManger: remembers
   which adapter position is open, keeps recycled SwipeLayouts in step with it, closes the other
   rows when one opens, and closes all rows on request. */
package com.daimajia.swipe.adapters;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class SwipeItemManager {

    public static final int INVALID_POSITION = -1;

    private final RecyclerSwipeAdapter<?> adapter;
    private final Map<SwipeLayout, Binding> bindings = new WeakHashMap<>();
    private int openPosition = INVALID_POSITION;

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Connects the SwipeLayout in a (possibly recycled) row to position and shows its state. */
    public void bind(View view, int position) {
        if (view == null) {
            return;
        }
        View found = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        SwipeLayout layout = (SwipeLayout) found;
        Binding binding = bindings.get(layout);
        if (binding == null) {
            binding = new Binding();
            bindings.put(layout, binding);
            layout.addSwipeListener(binding);
        }
        binding.position = position;
        layout.setOpen(position == openPosition, false);
    }

    public boolean isOpen(int position) {
        return position != INVALID_POSITION && position == openPosition;
    }

    public void closeAllItems() {
        openPosition = INVALID_POSITION;
        for (SwipeLayout layout : new ArrayList<>(bindings.keySet())) {
            layout.setOpen(false, false);
        }
    }

    private void closeAllExcept(SwipeLayout keep) {
        for (SwipeLayout layout : new ArrayList<>(bindings.keySet())) {
            if (layout != keep && layout.isOpen()) {
                layout.setOpen(false, false);
            }
        }
    }

    private class Binding implements SwipeLayout.SwipeListener {
        int position = INVALID_POSITION;

        @Override
        public void onOpen(SwipeLayout layout) {
            openPosition = position;
            closeAllExcept(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (openPosition == position) {
                openPosition = INVALID_POSITION;
            }
        }
    }
}
