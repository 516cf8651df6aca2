/*
 * Lays out RecyclerView items in one horizontal row and notifies a single optional listener after
 * each layout pass.
 */
package com.artifex.sonui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager
{
    private LayoutListener listener = null;

    //  called after each layout pass of the children
    public interface LayoutListener
    {
        void onLayout();
    };

    public MyLinearLayoutManager(Context context)
    {
        // Orientation is fixed to horizontal and not reversed, so callers cannot choose it.
        super(context, HORIZONTAL, false);
    }

    public void setListener(LayoutListener listener)
    {
        this.listener = listener;
    }

    public LayoutListener getListener()
    {
        return listener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        super.onLayoutChildren(recycler, state);
        // The listener runs only after the superclass has placed the children, so it sees the
        // finished layout; it is skipped when none is set.
        if (listener != null)
            listener.onLayout();
    }
}
