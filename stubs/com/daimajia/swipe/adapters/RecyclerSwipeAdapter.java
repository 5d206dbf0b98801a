/*
 * Stand-in for the swipe-layout library com.daimajia.swipe (not served here): a RecyclerView
 * adapter whose rows are SwipeLayouts, with an item manager that keeps which rows are open.
 */
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected SwipeItemManager mItemManger = new SwipeItemManager(this);

    /** The id of the SwipeLayout inside the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
