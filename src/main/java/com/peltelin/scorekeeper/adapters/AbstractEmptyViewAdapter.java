package com.peltelin.scorekeeper.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An AbstractEmptyViewAdapter sets up an inner viewholder class to display empty views
 * when no dataset elements are available. This allows RecyclerView to provide feedback
 * when the underlying dataset is empty.
 *
 * Methods to be overridden:
 *  {@link AbstractEmptyViewAdapter#onBindNonEmptyViewHolder(RecyclerView.ViewHolder, int)}
 *  {@link AbstractEmptyViewAdapter#getDatasetSize()}
 *  {@link AbstractEmptyViewAdapter#onCreateEmptyViewHolder(ViewGroup)}
 *  {@link AbstractEmptyViewAdapter#onCreateViewHolder(ViewGroup)}
 */
public abstract class AbstractEmptyViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View type value for an empty view. */
    private static final int EMPTY_VIEW_TYPE = 0;

    /** View type value for an element view. */
    private static final int STANDARD_VIEW_TYPE = 1;

    /**
     * @return Size of the underlying dataset, which is ignored if zero. A dataset of size zero will
     * cause the empty view to be displayed.
     */
    public abstract int getDatasetSize();

    /**
     * Performs the same duty as RecyclerView.Adapter, but is not called if the dataset size is
     * zero, which indicates that the empty result view should be used.
     * @param parent See RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     * @return See RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * Effectively calls onCreateViewHolder, but is called when the dataset is of size zero,
     * indicating that the empty result view should be used.
     * @param parent See RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     * @return See RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    public abstract RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent);

    /**
     * Called to bind data to the ViewHolder created by onCreateViewHolder.
     * It is not called for the empty view; the empty view is set up entirely
     * by onCreateEmptyViewHolder.
     * @param holder Object provided by onCreateViewHolder
     * @param position See RecyclerView.Adapter#onBindViewHolder(ViewHolder, int)
     */
    public abstract void onBindNonEmptyViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Reports one item for an empty dataset, so the single empty-view row is shown instead of
     * nothing.
     */
    @Override
    public final int getItemCount() {
        //Always display an empty result if the dataset size is 0.
        int size = getDatasetSize();
        return size != 0 ? size : 1;
    }

    /**
     * The type depends only on the dataset size. When that size is zero, position 0 is the only
     * position there is.
     */
    @Override
    public final int getItemViewType(int position) {
        //View pos. 0 with size 0 is the empty view
        if (getDatasetSize() == 0) {
            return EMPTY_VIEW_TYPE;
        }
        return STANDARD_VIEW_TYPE;
    }

    /**
     * Every type other than EMPTY_VIEW_TYPE goes to the element factory.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* View type 0 is the empty view card for display when the dataset is empty. */
        return (viewType == EMPTY_VIEW_TYPE) ? onCreateEmptyViewHolder(parent) : onCreateViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty view is never bound. Element positions equal dataset indices because the empty
        // row exists only when the dataset is empty.
        if (getItemViewType(position) != EMPTY_VIEW_TYPE) {
            onBindNonEmptyViewHolder(holder, position);
        }
    }
}
