/*
 * Shows a scorecard's score history, one row per entry, with its time, participant name and signed
 * score change. Each row is tinted green, red or blue by the sign of its delta, using colors
 * resolved once in the constructor. Delete buttons are shown and wired only when deleteEnabled is
 * set, and a tap passes the item to the DeleteHistoryListener. The caller then removes the row
 * through deleteHistoryItem, which edits the same list given to the constructor and notifies the
 * view of the removal.
 */
package com.peltelin.scorekeeper.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.models.Scorecard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter responsible for creating view holders for every item on the score history list.
 */
public class ScorecardHistoryAdapter extends AbstractEmptyViewAdapter {
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView timeStamp;
        public TextView participant;
        public TextView scoreDelta;
        public View delete;

        /**
         * Private so that only this adapter creates row holders.
         */
        private ViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.timeStamp = (TextView) view.findViewById(R.id.timeStamp);
            this.participant = (TextView) view.findViewById(R.id.participant);
            this.scoreDelta = (TextView) view.findViewById(R.id.scoreDelta);
            this.delete = view.findViewById(R.id.deleteBtn);
        }
    }

    private SimpleDateFormat simpleDateFormat;
    private ArrayList<Scorecard.ScoreHistoryItem> scoreHistory;
    private int green;
    private int red;
    private int blue;
    private ScorecardHistoryAdapter.DeleteHistoryListener mListener;
    private boolean deleteEnabled;

    /**
     * indexOf matches by equals and picks the first match; if the item is absent the index is -1
     * and remove throws IndexOutOfBoundsException. The removal comes before the notify so the
     * dataset size already matches when the view reacts.
     */
    public void deleteHistoryItem(Scorecard.ScoreHistoryItem item) {
        int index = scoreHistory.indexOf(item);

        scoreHistory.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Constructs a new instance of this adapter.
     *
     * @param context A context instance.
     * @param scoreHistory The score history of the scorecard.
     * @param deleteEnabled {@code true} if delete is enabled for the given instance, {@code false} otherwise.
     * @param mListener A listener which is called when a history item is to be deleted.
     */
    public ScorecardHistoryAdapter(Context context, ArrayList<Scorecard.ScoreHistoryItem> scoreHistory, boolean deleteEnabled, DeleteHistoryListener mListener) {
        // Full date and 24-hour time down to seconds, in the resources' locale.
        this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", context.getResources().getConfiguration().locale);
        this.scoreHistory = scoreHistory;
        this.red = context.getResources().getColor(R.color.redDark);
        this.green = context.getResources().getColor(R.color.greenDark);
        this.blue = context.getResources().getColor(R.color.blueGreyDark);
        this.mListener = mListener;
        this.deleteEnabled = deleteEnabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frg_scorecard_history_item_empty, parent, false);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frg_scorecard_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindNonEmptyViewHolder(RecyclerView.ViewHolder abstractHolder, int position) {
        ViewHolder holder = (ViewHolder) abstractHolder;
        final Scorecard.ScoreHistoryItem historyItem = scoreHistory.get(position);
        // The score time is read as epoch milliseconds, as the Date(long) constructor expects.
        holder.timeStamp.setText(simpleDateFormat.format(new Date(historyItem.getScoreTime())));
        holder.participant.setText(historyItem.getParticipant().getName());

        final int delta = historyItem.getScoreDelta();
        String formattedDelta = String.valueOf(delta);

        // A delta of 5 becomes "+5" in green, -3 stays "-3" in red because String.valueOf already
        // adds the minus, and 0 shows "0" in blue. Each branch sets all three colors so a recycled
        // row never keeps an earlier tint.
        if (delta > 0) {
            formattedDelta = "+" + formattedDelta;
            holder.timeStamp.setTextColor(green);
            holder.scoreDelta.setTextColor(green);
            holder.participant.setTextColor(green);
        } else if (delta < 0) {
            holder.timeStamp.setTextColor(red);
            holder.scoreDelta.setTextColor(red);
            holder.participant.setTextColor(red);
        } else {
            holder.timeStamp.setTextColor(blue);
            holder.scoreDelta.setTextColor(blue);
            holder.participant.setTextColor(blue);
        }

        holder.scoreDelta.setText(formattedDelta);

        // If deletion is enabled, set the delete button.
        if (deleteEnabled) {
            holder.delete.setVisibility(View.VISIBLE);
            // Restores the natural width, since a row recycled from the disabled state would still
            // have width 0.
            holder.delete.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.deleteHistoryItem(historyItem);
                }
            });
        } else {
            holder.delete.setVisibility(View.INVISIBLE);
            // INVISIBLE alone would still reserve the button's space; zero width removes it from
            // the layout, and clearing the listener stops a recycled row from deleting an earlier
            // item.
            holder.delete.getLayoutParams().width = 0;
            holder.delete.setOnClickListener(null);
        }
    }

    @Override
    public int getDatasetSize() {
        return scoreHistory.size();
    }

    public interface DeleteHistoryListener {
        /**
         * Deletes a history item.
         *
         * @param historyItem The history item to delete.
         */
        void deleteHistoryItem(Scorecard.ScoreHistoryItem historyItem);
    }
}
