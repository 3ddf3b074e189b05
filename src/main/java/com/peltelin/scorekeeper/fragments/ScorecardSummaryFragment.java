/*
 * Shows a scorecard's title, summary, rules link and participant list. onCreateView only binds
 * views and sets up the list layout. The host must then call initialize with a ScorecardView to
 * fill them in and attach the adapter, after which updateParticipants refreshes the rows. A tap on
 * a participant row is passed to the host activity through SummaryFragmentListener, which onAttach
 * requires.
 */
package com.peltelin.scorekeeper.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.adapters.ScorecardParticipantAdapter;
import com.peltelin.scorekeeper.models.ScorecardView;

public class ScorecardSummaryFragment extends Fragment {

    private SummaryFragmentListener mListener;
    private RecyclerView participantRecycler;

    private TextView gameTitle;
    private TextView gameSummary;
    private TextView rulesLink;

    /**
     * Kept from initialize for the rules-link click, which uses its title for the missing-rules
     * dialog.
     */
    private ScorecardView scorecardView;

    public ScorecardSummaryFragment () { }

    public interface SummaryFragmentListener{
        void selectParticipant(int participantIndex);
    }

    /**
     * Must run after onCreateView, since it writes to the bound views and the recycler.
     */
    public void initialize(ScorecardView scorecardView) {
        this.scorecardView = scorecardView;
        String title = scorecardView.getTitle();
        // A null title is replaced by a string resource, so null is never set on the header.
        if (title == null) title = getString(R.string.scorecard_deleted_participant);
        gameTitle.setText(title);
        gameSummary.setText(scorecardView.getSummary());

        // Read once here and captured by the click listener, so a later change to the scorecard's
        // link takes effect only after initialize is called again.
        final String rulesURI = scorecardView.getRulesLink();
        assert rulesLink != null;
        rulesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty link shows a dialog instead of starting a view intent. A toast
                // shows when no app handles the link.
                if (rulesURI != null && rulesURI.length() > 0) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK starts the viewing activity in its own task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(rulesURI));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.error_rules_link, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    DialogFragment dialog = DialogMissingRulesFragment.newInstance(scorecardView.getTitle());
                    dialog.show(getFragmentManager(), "MissingRules");
                }
            }
        });

        // The adapter reads its participants from the scorecard, and each row selection is passed
        // to the host by index.
        ScorecardParticipantAdapter adapter = new ScorecardParticipantAdapter(
                getActivity(),
                new ScorecardParticipantAdapter.ScorecardParticipantListener() {
                    @Override
                    public void selectParticipant(int participantIndex) {
                        mListener.selectParticipant(participantIndex);
                    }
                }, scorecardView);
        participantRecycler.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof SummaryFragmentListener) {
            mListener = (SummaryFragmentListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement SummaryFragmentListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frg_scorecard_summary, container, false);

        participantRecycler = (RecyclerView) v.findViewById(R.id.participants);
        gameTitle = (TextView) v.findViewById(R.id.gameTitle);
        gameSummary = (TextView) v.findViewById(R.id.gameSummary);
        rulesLink = (TextView) v.findViewById(R.id.rulesLink);

        participantRecycler.setLayoutManager(new LinearLayoutManager(v.getContext()));
        // Layout manager and divider are set once here, so initialize only has to attach the
        // adapter.
        participantRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        return v;
    }

    public void updateParticipants() {
        // Redraws every row from the adapter's current data. getAdapter returns null until
        // initialize has set one, so this must come after initialize.
        participantRecycler.getAdapter().notifyDataSetChanged();
    }

}
