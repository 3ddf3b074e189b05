package com.peltelin.scorekeeper.adapters;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.models.ScorecardView;
import com.peltelin.scorekeeper.utilities.StaticUtils;

/**
 * Adapter responsible for publishing all participants on the scorecard on the vertical list.
 */
public class ScorecardParticipantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shows each participant's image, name, score and place on the scorecard. The active
     * participant is highlighted, and the place badge is coloured by rank.
     */
    private ScorecardView scorecardView;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private Typeface digitalType;
    private Context mContext;
    private ScorecardParticipantListener mListener;
    private int bgSelected;
    private int colorNormal;

    private class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView image;
        public TextView name;
        public TextView score;
        public TextView position;

        public ParticipantViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.image = (ImageView)view.findViewById(R.id.image);
            this.name = (TextView)view.findViewById(R.id.participant);
            this.score = (TextView)view.findViewById(R.id.score);
            this.position = (TextView)view.findViewById(R.id.placeText);
        }
    }

    /**
     * Constructs a new {@link ScorecardParticipantAdapter} instance.
     *
     * @param context A context instance.
     * @param listener A listener which will be called when events occur on this adapter.
     * @param scorecardView The scorecard view which is to be used to get the participants.
     */
    public ScorecardParticipantAdapter(Context context, ScorecardParticipantListener listener, ScorecardView scorecardView) {
        this.scorecardView = scorecardView;
        // The typeface is loaded once per adapter. It is applied when holders are created, so
        // recycled rows keep it without reloading.
        this.digitalType = Typeface.createFromAsset(context.getAssets(), "fonts/ds-digi.ttf");

        this.mContext = context;
        this.mListener = listener;
        this.bgSelected = context.getResources().getColor(R.color.selectedItem);
        this.colorNormal = context.getResources().getColor(android.R.color.transparent);
    }

    /**
     * Get the color of a position, ranging from green over yellow to red.
     *
     * @param position The position to get the color of.
     * @param worstPosition The worst position in the list.
     * @return An integer representing the color of the position.
     */
    private int getPositionColor(int position, int worstPosition) {
        // Places are 1-based. The first half of the range fades green to yellow and the second
        // half yellow to red. With worstPosition 5, half is 2: place 1 gives green, place 3 gives
        // yellow, place 4 is halfway to red and place 5 gives red.
        int colorResult;
        int nColor = position - 1;
        final int cYellow = mContext.getResources().getColor(R.color.yellowDark);
        // Float division keeps an even split for an even number of places. With worstPosition 4,
        // half is 1.5, so place 3 sits a third of the way from yellow to red.
        final float half = (worstPosition - 1) / 2f;

        if (nColor <= half) {
            final int cGreen = mContext.getResources().getColor(R.color.greenDark);
            colorResult = (int) argbEvaluator.evaluate(half == 0 ? 0 : nColor / half, cGreen, cYellow);
        } else {
            final int cRed = mContext.getResources().getColor(R.color.redDark);
            colorResult = (int) argbEvaluator.evaluate((nColor - half) / half, cYellow, cRed);
        }

        return colorResult;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frg_scorecard_participant, parent, false);
        final ParticipantViewHolder viewHolder = new ParticipantViewHolder(view);
        viewHolder.score.setTypeface(digitalType);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ParticipantViewHolder vHolder = (ParticipantViewHolder)holder;
        Participant obj = scorecardView.getParticipant(position);

        // The index passed to the listener is the adapter position at bind time.
        vHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.selectParticipant(position);
            }
        });

        // Rows are recycled, so both the selected and normal backgrounds must be set on every
        // bind.
        final boolean isActive = scorecardView.getActiveParticipantIndex() == position;

        if (isActive) {
            vHolder.view.setBackgroundColor(bgSelected);
        } else {
            vHolder.view.setBackgroundColor(colorNormal);
        }

        // Load the image of the participant.
        if (obj.getImage() != null) {
            vHolder.image.setImageBitmap(StaticUtils.getRoundedBitmap(BitmapFactory.decodeFile(obj.getImage()), 200));
        } else {
            // Set the default icon.
            vHolder.image.setImageResource(scorecardView.isTeamGame() ? R.drawable.circle_team : R.drawable.circle_account);
        }

        vHolder.name.setText(obj.getName());
        vHolder.score.setText(String.valueOf(scorecardView.getParticipantScore(position)));
        // The score is looked up by list index, but the place is looked up by participant, so ties
        // and ordering come from the scorecard view.
        final int playerPos = scorecardView.getParticipantPosition(obj);
        vHolder.position.setText(StaticUtils.positionToString(playerPos));
        // The badge colour is set on every bind, so a recycled row always shows the colour of its
        // current place.
        GradientDrawable rect = (GradientDrawable) mContext.getDrawable(R.drawable.bg_selected_rounded).mutate();
        rect.setColor(getPositionColor(playerPos, scorecardView.getWorstPosition()));
        vHolder.position.setBackground(rect);
    }

    @Override
    public int getItemCount() {
        return scorecardView.getParticipantCount();
    }

    /**
     * Interface for interacting with an {@link android.app.Activity}.
     */
    public interface ScorecardParticipantListener {
        /**
         * Select participant.
         *
         * @param participantIndex The participant that is to be selected.
         */
        void selectParticipant(int participantIndex);
    }
}
