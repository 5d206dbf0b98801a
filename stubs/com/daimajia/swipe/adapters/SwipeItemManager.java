/*
 * Stand-in for the swipe-layout library com.daimajia.swipe (not served here): remembers which
 * positions are open, so a recycled row shows its own state, and in Single mode closes the other
 * rows when one opens.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwipeItemManager {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Map<SwipeLayout, Integer> shownLayouts = new HashMap<>();
    private final Map<Integer, SwipeLayout.DragEdge> openPositions = new HashMap<>();
    private Attributes.Mode mode = Attributes.Mode.Multiple;

    SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        closeAllItems();
    }

    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (!shownLayouts.containsKey(layout)) layout.addSwipeListener(new StateListener());
        shownLayouts.put(layout, position);
        SwipeLayout.DragEdge edge = openPositions.get(position);
        if (edge == null) layout.close();
        else layout.open(edge);
    }

    public void removeShownLayouts(SwipeLayout layout) {
        Integer position = shownLayouts.remove(layout);
        if (position != null) openPositions.remove(position);
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(shownLayouts.keySet())) layout.close();
    }

    private class StateListener implements SwipeLayout.SwipeListener {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode != Attributes.Mode.Single) return;
            for (SwipeLayout other : new ArrayList<>(shownLayouts.keySet())) {
                if (other != layout) other.close();
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            Integer position = shownLayouts.get(layout);
            if (position != null) openPositions.put(position, layout.getOpenEdge());
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            Integer position = shownLayouts.get(layout);
            if (position != null) openPositions.remove(position);
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }
}
