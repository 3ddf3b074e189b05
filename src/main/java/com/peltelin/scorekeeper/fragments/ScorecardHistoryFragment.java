/*
 * Lists score history entries from the host's scorecard, either for the active participant only or
 * for all participants, as chosen by the flag passed to newInstance. The list is read once in
 * onCreateView and shown in a RecyclerView through ScorecardHistoryAdapter. Delete requests from
 * rows are passed on to the host activity, and removeItem drops an entry from the adapter.
 */
package com.peltelin.scorekeeper.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.adapters.ScorecardHistoryAdapter;
import com.peltelin.scorekeeper.models.Scorecard.ScoreHistoryItem;
import com.peltelin.scorekeeper.models.ScorecardView;

import java.util.ArrayList;

public class ScorecardHistoryFragment extends Fragment {
    /**
     * Argument key for the individual-or-all flag; loadHistory reads it back with false as the
     * default.
     */
    private static final String ARGS_IS_INDIVIDUAL = "individualHistory";

    private ScorecardHistoryAdapter mAdapter;

    private ScorecardHistoryFragmentListener mListener;
    private ArrayList<ScoreHistoryItem> scoreHistory;

    public ScorecardHistoryFragment() { }

    public interface ScorecardHistoryFragmentListener {
        ScorecardView getScorecardView();
        void deleteHistoryItem(ScoreHistoryItem item);
    }

    /**
     * Works only after onCreateView has created the adapter.
     */
    public void removeItem(ScoreHistoryItem item) {
        mAdapter.deleteHistoryItem(item);
    }

    /**
     * The flag goes into the arguments bundle rather than a field, so it is kept when the system
     * recreates the fragment.
     */
    public static ScorecardHistoryFragment newInstance(boolean individualHistory) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_INDIVIDUAL, individualHistory);
        ScorecardHistoryFragment fragment = new ScorecardHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof ScorecardHistoryFragmentListener) {
            mListener = (ScorecardHistoryFragmentListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement ScorecardHistoryFragmentListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Loaded first because the adapter is built with this list.
        loadHistory();

        final View v = inflater.inflate(R.layout.frg_scorecard_history,container, false);
        RecyclerView historyRecycler = (RecyclerView) v.findViewById(R.id.historyRecycler);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyRecycler.setHasFixedSize(true);

        // Tells the adapter whether the scorecard is still in progress. A delete request from a
        // row goes to the host rather than changing the list here.
        mAdapter = new ScorecardHistoryAdapter(getActivity(), scoreHistory, !mListener.getScorecardView().isComplete(),
                new ScorecardHistoryAdapter.DeleteHistoryListener() {
                    @Override
                    public void deleteHistoryItem(ScoreHistoryItem item) {
                        mListener.deleteHistoryItem(item);
                    }
                });
        historyRecycler.setAdapter(mAdapter);

        // With no entries, no divider is added and nothing scrolls. Otherwise the list opens at
        // the last entry: with ten entries it scrolls to position 9.
        if (scoreHistory.size() > 0) {
            historyRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            historyRecycler.scrollToPosition(scoreHistory.size() - 1);
        }

        return v;
    }

    private void loadHistory() {
        // A missing flag means the full history.
        boolean individualHistory = getArguments().getBoolean(ARGS_IS_INDIVIDUAL,false);

        ScorecardView scorecardView = mListener.getScorecardView();
        if (individualHistory) {
            scoreHistory = scorecardView.getParticipantHistory(scorecardView.getActiveParticipant());
        }
        else {
            scoreHistory = scorecardView.getAllHistory();
        }
    }
}
