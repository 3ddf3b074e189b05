/*
 * Lists saved games as cards and loads each game's Scorecard lazily, on the first bind of its row,
 * through scorekeeper.loadScorecard. Loaded scorecards are cached in a map keyed by file name, so
 * later binds of the same row reuse the instance instead of reading the file again. A tap on a
 * card or on its delete button hands that cached scorecard to the SelectScorecardListener. The
 * completed flag is used only to pick the wording of the empty-state row, and dates are formatted
 * with a day-only pattern in the locale of the app's resources.
 */
package com.peltelin.scorekeeper.adapters;

import android.annotation.SuppressLint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.SavedScorecard;
import com.peltelin.scorekeeper.models.Scorecard;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class ScorecardAdapter extends AbstractEmptyViewAdapter {
    private boolean completed;
    /**
     * Held by reference, not copied, so getDatasetSize and binding follow whatever the caller's
     * list holds.
     */
    private List<SavedScorecard> savedScorecards;
    private SelectScorecardListener mListener;
    /**
     * Cache of loaded scorecards keyed by their file name; nothing in this class removes entries,
     * so a scorecard stays cached for the adapter's lifetime once it has loaded.
     */
    private HashMap<String, Scorecard> instances;
    private Scorekeeper scorekeeper;
    private SimpleDateFormat simpleDateFormat;

    /**
     * Constructs a new {@link ScorecardAdapter}.
     *
     * @param scorekeeper A {@link Scorekeeper} instance.
     * @param listener A listener which is called when a scorecard is selected or deleted.
     * @param savedScorecards A list of {@link SavedScorecard} that describe the games that will be loaded.
     * @param completed {@code true} if the saved scorecards has been completed,
     */
    public ScorecardAdapter(Scorekeeper scorekeeper, SelectScorecardListener listener, List<SavedScorecard> savedScorecards, boolean completed) {
        this.scorekeeper = scorekeeper;
        this.savedScorecards = savedScorecards;
        this.completed = completed;
        this.instances = new HashMap<>(savedScorecards.size());
        mListener = listener;
        // Produces a four-digit year, two-digit month and two-digit day joined by hyphens, with no
        // time part.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", scorekeeper.getResources().getConfiguration().locale);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_listitem_empty, parent, false);
        final TextView message = (TextView) view.findViewById(R.id.message);

        if (completed) {
            message.setText(scorekeeper.getString(R.string.home_no_finished_games));
        } else {
            message.setText(scorekeeper.getString(R.string.home_no_active_games));
        }

        final TextView subMessage = (TextView) view.findViewById(R.id.subMessage);

        if (completed) {
            subMessage.setText(scorekeeper.getString(R.string.home_no_finished_games_msg));
        } else {
            subMessage.setText(scorekeeper.getString(R.string.home_no_active_games_msg));
        }

        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to wrap
        // the inflated view.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_listitem, parent, false);
        return new ScorecardViewholder(view);
    }

    /**
     * The row labels are built by joining a count and a localized word with a space, which the
     * lint check would otherwise flag.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindNonEmptyViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Assumes non-empty positions always receive a holder made by onCreateViewHolder, since
        // the cast would fail on the empty-state holder.
        final ScorecardViewholder vHolder = (ScorecardViewholder)holder;
        SavedScorecard savedScorecard = savedScorecards.get(position);
        String cardFilePath = savedScorecard.getFileName();
        Scorecard scorecard = instances.get(cardFilePath);

        if (scorecard == null) {
            // On an IOException, the stack trace is printed and the row's title says the game
            // could not be loaded. Nothing is cached, so the next bind of this row tries the load
            // again.
            try {
                scorecard = scorekeeper.loadScorecard(cardFilePath);
                instances.put(cardFilePath, scorecard);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        if (scorecard == null) {
            vHolder.gameTitle.setText(R.string.error_loading_scorecard);
            return;
        }
        // The anonymous listeners below can capture only final locals, and scorecard is reassigned
        // above, so a final copy is taken.
        final Scorecard finalScorecard = scorecard;
        // Listeners are replaced on every bind so a recycled card always reports the scorecard of
        // its current row.
        vHolder.cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.selectScorecard(finalScorecard);
            }
        });

        String title = scorecard.getTitle();

        // A null title falls back to the deleted-participant text.
        if (title == null) {
            title = scorekeeper.getString(R.string.scorecard_deleted_participant);
        }

        vHolder.gameTitle.setText(title);
        vHolder.gameSummary.setText(scorecard.getSummary());
        vHolder.gameDate.setText(simpleDateFormat.format(savedScorecard.getLastActivity()));

        final String participantText;

        // Only a count of exactly one takes the singular word; zero and anything above one use the
        // plural, so 3 in a team game reads "3 " plus the teams string.
        if (scorecard.getParticipantCount() == 1) {
            if (scorecard.isTeamGame()) {
                participantText = scorekeeper.getString(R.string.team);
            } else {
                participantText = scorekeeper.getString(R.string.player);
            }
        } else {
            if (scorecard.isTeamGame()) {
                participantText = scorekeeper.getString(R.string.teams);
            } else {
                participantText = scorekeeper.getString(R.string.players);
            }
        }

        // Same singular rule as participants: one submission gives the turn word, every other
        // count gives the turns word.
        final String turnText = scorecard.getScoreSubmissionCount() == 1 ? scorekeeper.getString(R.string.scorecard_turn) : scorekeeper.getString(R.string.scorecard_turns);
        vHolder.participantCount.setText(scorecard.getParticipantCount() + " " + participantText);
        vHolder.turnCount.setText(scorecard.getScoreSubmissionCount() + " " + turnText);
        vHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.deleteScorecard(finalScorecard);
            }
        });
    }

    @Override
    public int getDatasetSize() {
        return savedScorecards.size();
    }

    /**
     * An interface for communication with a {@link android.app.Activity} instance.
     */
    public interface SelectScorecardListener {
        /**
         * A game has been selected and should be loaded.
         *
         * @param scorecard The scorecard instance to load.
         */
        void selectScorecard(Scorecard scorecard);

        /**
         * A specific action is requested to delete the selected {@link Scorecard}.
         *
         * @param scorecard The scoreboard to delete.
         */
        void deleteScorecard(Scorecard scorecard);
    }

    /**
     * Caches the card's sub-views so binding does not repeat the findViewById lookups.
     */
    private class ScorecardViewholder extends RecyclerView.ViewHolder {
        private CardView card;
        private View cardContainer;
        private TextView gameTitle;
        private TextView gameSummary;
        private TextView gameDate;
        private TextView participantCount;
        private TextView turnCount;
        private ImageView deleteBtn;

        private ScorecardViewholder(View itemView) {
            super(itemView);

            // Relies on the root of the scorecard_listitem layout being a CardView.
            this.card = (CardView)itemView;
            this.cardContainer = this.card.findViewById(R.id.scorecard);
            this.gameTitle = (TextView)this.card.findViewById(R.id.gameTitle);
            this.gameSummary = (TextView)this.card.findViewById(R.id.gameSummary);
            this.gameDate = (TextView)this.card.findViewById(R.id.gameDate);
            this.participantCount = (TextView)this.card.findViewById(R.id.participantCount);
            this.turnCount = (TextView)this.card.findViewById(R.id.turnCount);
            this.deleteBtn = (ImageView)this.card.findViewById(R.id.deleteBtn);
        }
    }
}
