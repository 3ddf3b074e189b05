/*
 * Shows one card per die in a DiceRollerState, colouring and labelling each card by its face count
 * and displaying its current value. The adapter only reads the state. Taps go to a
 * DieInteractionListener, which gets the tapped holder for a roll and the current adapter position
 * for a delete. Any change the listener makes to the state reaches the cards only once the
 * RecyclerView is notified.
 */
package com.peltelin.scorekeeper.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.models.DiceRollerState;

public class DiceViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private DiceRollerState mState;
    private DieInteractionListener mListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View newView = inflater.inflate(R.layout.diceroller_card, parent, false);

        return new DiceCardViewHolder(newView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only makes DiceCardViewHolder instances, so this cast holds; the
        // variable is final so the listeners below can capture it.
        final DiceCardViewHolder mHolder = (DiceCardViewHolder) holder;

        // Set the dice type icon depending on the number of faces
        int dieIcon = R.drawable.ic_d6_black;
        // Face counts without a matching case keep the d6 title and the black d6 icon; background
        // and text colours are set only inside the cases.
        String title = mActivity.getString(R.string.die_d6);
        // Each case pairs a ripple background with a foreground of matching contrast. For example,
        // a 4-faced die gets the red ripple, the white d4 icon and light text, while an 8-faced
        // die gets orange with dark text.
        switch (mState.getFaceCount(position)) {
            case 4: {
                title = mActivity.getString(R.string.die_d4);
                mHolder.dieCardLayout.setBackground(mActivity.getDrawable(R.drawable.ripple_red));
                dieIcon = R.drawable.ic_d4_white;
                setLightForeground(mHolder);
                break;
            }
            case 6: {
                title = mActivity.getString(R.string.die_d6);
                mHolder.dieCardLayout.setBackground(mActivity.getDrawable(R.drawable.ripple_purple));
                dieIcon = R.drawable.ic_d6_white;
                setLightForeground(mHolder);
                break;
            }
            case 8: {
                title = mActivity.getString(R.string.die_d8);
                mHolder.dieCardLayout.setBackground(mActivity.getDrawable(R.drawable.ripple_orange));
                dieIcon = R.drawable.ic_d8_black;
                setDarkForeground(mHolder);
                break;
            }
            case 10: {
                title = mActivity.getString(R.string.die_d10);
                mHolder.dieCardLayout.setBackground(mActivity.getDrawable(R.drawable.ripple_green));
                dieIcon = R.drawable.ic_d10_black;
                setDarkForeground(mHolder);
                break;
            }
            case 12: {
                title = mActivity.getString(R.string.die_d12);
                mHolder.dieCardLayout.setBackground(mActivity.getDrawable(R.drawable.ripple_blue_grey));
                dieIcon = R.drawable.ic_d12_white;
                setLightForeground(mHolder);
                break;
            }
            case 20: {
                title = mActivity.getString(R.string.die_d20);
                mHolder.dieCardLayout.setBackground(mActivity.getDrawable(R.drawable.ripple_light_blue));
                dieIcon = R.drawable.ic_d20_black;
                setDarkForeground(mHolder);
                break;
            }
        }

        mHolder.dieIcon.setImageResource(dieIcon);
        mHolder.title.setText(title);
        mHolder.value.setText(Integer.toString(mState.getValue(position)));

        // Listeners are replaced on every bind, so a recycled holder never keeps the previous
        // die's handlers.
        mHolder.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Running animations on the card and its value are stopped before the listener is
                // asked to delete the die.
                mHolder.cardView.clearAnimation();
                mHolder.value.clearAnimation();

                // getAdapterPosition gives the card's current position, which can differ from the
                // position it was bound at once earlier deletions shift the list.
                mListener.deleteDie(mHolder.getAdapterPosition());

                // Clearing the listener makes further taps on this close button do nothing until
                // the card is bound again, so one card cannot request several deletions.
                mHolder.closeBtn.setOnClickListener(null);
            }
        });

        mHolder.dieCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole holder is passed so the listener can reach the card's views, such as
                // the value text.
                mListener.rollDie(mHolder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mState.getNumDice();
    }

    public DiceViewAdapter(Activity activity, DieInteractionListener listener, DiceRollerState state) {
        mActivity = activity;
        mState = state;
        mListener = listener;
    }

    public class DiceCardViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        public View dieCardLayout;
        public View header;
        public TextView title;
        public ImageView closeBtn;
        public ImageView dieIcon;
        public TextView value;
        public TextView rollLabel;

        public DiceCardViewHolder(View itemView) {
            super(itemView);
            // Tagging the item view with its holder lets code that holds only the view get back to
            // the holder.
            itemView.setTag(this);

            cardView = itemView;
            dieCardLayout = itemView.findViewById(R.id.dieCardLayout);

            // Header children are searched inside the header, and the value and roll label inside
            // the card layout, so diceroller_card must nest these ids that way.
            header = dieCardLayout.findViewById(R.id.header);
            dieIcon = (ImageView) header.findViewById(R.id.dieIcon);
            title = (TextView) header.findViewById(R.id.title);
            closeBtn = (ImageView) header.findViewById(R.id.closeBtn);

            value = (TextView) dieCardLayout.findViewById(R.id.value);
            rollLabel = (TextView) dieCardLayout.findViewById(R.id.rollLabel);
        }
    }

    /**
     * Recolours all three text views and swaps the close icon, so a recycled card drops the other
     * colour scheme.
     */
    private void setLightForeground(DiceCardViewHolder holder) {
        holder.title.setTextColor(mActivity.getResources().getColor(R.color.light_text));
        holder.value.setTextColor(mActivity.getResources().getColor(R.color.light_text));
        holder.rollLabel.setTextColor(mActivity.getResources().getColor(R.color.light_text));
        holder.closeBtn.setImageDrawable(mActivity.getDrawable(R.drawable.ic_close_white_24dp));
    }

    private void setDarkForeground(DiceCardViewHolder holder) {
        holder.title.setTextColor(mActivity.getResources().getColor(R.color.dark_text));
        holder.value.setTextColor(mActivity.getResources().getColor(R.color.dark_text));
        holder.rollLabel.setTextColor(mActivity.getResources().getColor(R.color.dark_text));
        holder.closeBtn.setImageDrawable(mActivity.getDrawable(R.drawable.ic_close_black_24dp));
    }

    public interface DieInteractionListener {
        void rollDie(DiceCardViewHolder holder);
        void deleteDie(int position);
    }
}
