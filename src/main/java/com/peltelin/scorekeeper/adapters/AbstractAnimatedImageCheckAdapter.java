package com.peltelin.scorekeeper.adapters;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.peltelin.scorekeeper.R;

/**
 * A {@link RecyclerView.Adapter} that performs the check icon flip animation.
 * Designed for use with list item layouts that have an icon or photo on one
 * side & a check icon on the other.
 */
public abstract class AbstractAnimatedImageCheckAdapter extends AbstractEmptyViewAdapter {
    /**
     * Reads the context's resources once here, so later loadAnimator calls always use this same
     * context.
     */
    private final Context mContext;
    private final float checkMarkOpacity;

    /**
     * Set to MODE_NO_CLICK by the one-argument constructor, replaced by the two-argument one, and
     * passed to every non-empty bind.
     */
    private SelectMode mMode;

    /**
     * Final, so subclasses always receive the stored mode through the three-argument overload.
     */
    @Override
    public final void onBindNonEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindNonEmptyViewHolder(holder, position, mMode);
    }

    public abstract void onBindNonEmptyViewHolder(RecyclerView.ViewHolder holder, int position, SelectMode mode);

    public AbstractAnimatedImageCheckAdapter(Context context, SelectMode mode) {
        // Runs the one-argument constructor first, so its MODE_NO_CLICK default is overwritten by
        // the given mode.
        this(context);
        mMode = mode;
    }

    public AbstractAnimatedImageCheckAdapter(Context context) {
        //Get opacity value using getFloat. An anomaly...
        TypedValue tV = new TypedValue();
        // getFloat only yields a meaningful value when this resource is stored as a plain unitless
        // float; resolveRefs true follows references to the final value.
        context.getResources().getValue(R.dimen.check_selection_opacity, tV, true);
        checkMarkOpacity = tV.getFloat();

        mContext = context;
        mMode = SelectMode.MODE_NO_CLICK;
    }

    /**
     * Sets the background view for the item to the correct appearance,
     * based on whether the item is selected or not.
     * @param holder ViewHolder containing all required views for animation
     * @param isSelected True if selected, false otherwise
     */
    protected void setViewBackground(ViewHolder holder, boolean isSelected) {
        // Sets the end state of the flip at once, without animation, for use when binding a
        // recycled row.
        if (isSelected) {
            holder.getBackgroundView().setActivated(true);
            // A 180 degree Y rotation leaves the image turned away while the check mark shows at
            // the configured opacity.
            holder.getImageView().setRotationY(180);
            holder.getCheckMarkView().setAlpha(checkMarkOpacity);
        } else {
            holder.getBackgroundView().setActivated(false);
            holder.getImageView().setRotationY(0);
            holder.getCheckMarkView().setAlpha(0);
        }
    }


    /**
     * Animate the view to the opposite state than it is currently
     * @param holder Contains the view with views required for animation
     * @param isSelected True if the entity is selected, false otherwise
     */
    protected void animateViewBackground(ViewHolder holder, boolean isSelected) {
        // Fresh AnimatorSets are loaded on every call, and both halves are started together so the
        // flips run at the same time. The activated state changes at once, not when the animation
        // ends.
        if (isSelected) {
            AnimatorSet flipIn = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.check_flip_in);
            AnimatorSet flipOut = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.check_bg_flip_out);

            flipOut.setTarget(holder.getImageView());
            flipIn.setTarget(holder.getCheckMarkView());
            flipOut.start();
            flipIn.start();

            holder.getBackgroundView().setActivated(true);
        } else {
            AnimatorSet flipIn = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.check_bg_flip_in);
            AnimatorSet flipOut = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.check_flip_out);

            flipOut.setTarget(holder.getCheckMarkView());
            flipIn.setTarget(holder.getImageView());
            flipOut.start();
            flipIn.start();

            holder.getBackgroundView().setActivated(false);
        }
    }

    /**
     * ViewHolder that allows the {@link AbstractAnimatedImageCheckAdapter#animateViewBackground(ViewHolder, boolean)} method to
     * retrieve the proper objects for the animation.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * @return Get the view that is used as the background for the item when active
         */
        protected abstract View getBackgroundView();

        /**
         * @return Get the view that appears when the item is not selected
         */
        protected abstract ImageView getImageView();

        /**
         * @return Get the view that is the checkmark that appears when the item is selected
         */
        protected abstract ImageView getCheckMarkView();
    }

    public enum SelectMode {
        /**
         * Allow multiselect on long click & single select on single click
         */
        MODE_STANDARD_MULTISELECT,

        /**
         * Allow click to be a single-select only, no implementation of long click to select multiple
         */
        MODE_NO_MULTISELECT,

        /**
         * Click does not open the item; it toggles the selection. Click is identical to long click
         */
        MODE_NO_CLICK
    }
}
