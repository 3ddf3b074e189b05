package com.peltelin.scorekeeper.adapters.LayoutManagers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid with as many columns of the given width as the RecyclerView's width holds, at least one.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {
    private final int columnWidth;

    public GridAutofitLayoutManager(Context context, int columnWidthPx) {
        super(context, 1);
        columnWidth = columnWidthPx;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && columnWidth > 0) {
            setSpanCount(Math.max(1, width / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
