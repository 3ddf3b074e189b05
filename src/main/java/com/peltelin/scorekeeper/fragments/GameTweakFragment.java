package com.peltelin.scorekeeper.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.adapters.ReorderParticipantsAdapter;
import com.peltelin.scorekeeper.models.Scorecard;
import com.peltelin.scorekeeper.utilities.StaticUtils;

/**
 * Fragment for editing Scorecard properties not critical to setup, namely participants, starting and end score criteria,
 * and rules. Also shows the title and summary of this Scorecard.
 *
 * Must be associated with an Activity that implements GameTweakFragmentListener.
 */
public class GameTweakFragment extends Fragment implements ReorderParticipantsAdapter.OnStartDragListener {
	/**
	 * This is set in onAttach and supplies the Scorecard. The edit handlers below change that
	 * Scorecard in place.
	 */
	private GameTweakFragmentListener mListener;
	private Context mContext;
	/**
	 * This is created in onCreateView. startDrag depends on it being set.
	 */
	private ItemTouchHelper touchHelper;

	public interface GameTweakFragmentListener {
		void editParticipants();
		Scorecard getGame();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onAttach runs before onCreateView, so mListener is non-null here.
		final Scorecard scorecard = mListener.getGame();

		View view = inflater.inflate(R.layout.frg_game_tweak, container, false);

		// Title and summary
		((TextView)view.findViewById(R.id.gameTitle)).setText(scorecard.getTitle());
		((TextView)view.findViewById(R.id.gameSummary)).setText(scorecard.getSummary());
		String listHeader;

		// List header
		if (scorecard.isTeamGame()) {
			listHeader = getString(R.string.teams);
		}
		else {
			listHeader = getString(R.string.players);
		}
		((TextView)view.findViewById(R.id.listHeader)).setText(listHeader);

		// Scores
		String startingScore = scorecard.getStartingScore().toString(),
				endingScore =  scorecard.getEndingScore() == null ? mContext.getString(R.string.default_ending_score) : scorecard.getEndingScore().toString();
		// A null ending score is shown as the default ending-score text, not as a number.
		final TextView startingScoreView = (TextView)view.findViewById(R.id.startingScore);
		startingScoreView.setText(startingScore);
		final TextView endingScoreView = (TextView)view.findViewById(R.id.endingScore);
		endingScoreView.setText(endingScore);

		// Starting Score
		view.findViewById(R.id.startingScoreContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is prefilled with the current value and uses a numeric keyboard.
				DialogEditTextFragment dialog = DialogEditTextFragment.newInstance(getString(R.string.gametype_starting_score), null, scorecard.getStartingScore().toString(), InputType.TYPE_CLASS_NUMBER);
				dialog.setListener(new DialogEditTextFragment.OnValueChangeListener() {
					@Override
					public void onValueChange(String newValue) {
						// Empty input becomes 0. Otherwise the text is parsed as an int, e.g.
						// "250" gives 250, and a number too long for an int keeps the score.
						int i = newValue.length() == 0 ? 0 : StaticUtils.defaultStringToInt(newValue, scorecard.getStartingScore());
						scorecard.setStartingScore(i);
						startingScoreView.setText(Integer.toString(i));
					}
				});
				dialog.show(getFragmentManager(), null);
			}
		});

		// Ending Score
		view.findViewById(R.id.endingScoreContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null ending score opens the dialog with empty text.
				String s = scorecard.getEndingScore() == null ? "" : scorecard.getEndingScore().toString();
				DialogEditTextFragment dialog = DialogEditTextFragment.newInstance(getString(R.string.gametype_ending_score), null, s, InputType.TYPE_CLASS_NUMBER);
				dialog.setListener(new DialogEditTextFragment.OnValueChangeListener() {
					@Override
					public void onValueChange(String newValue) {
						// Empty input clears the ending score to null, which the view then shows
						// as the default text. A number too long for an int keeps the score.
						Integer endingScore = newValue.length() == 0 ? null : StaticUtils.defaultStringToInt(newValue, scorecard.getEndingScore());
						scorecard.setEndingScore(endingScore);
						endingScoreView.setText(endingScore == null ? getString(R.string.default_ending_score) :
								endingScore.toString());
					}
				});
				dialog.show(getFragmentManager(), null);
			}
		});

		// Edit participants button
		view.findViewById(R.id.changeParticipants).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.editParticipants();
			}
		});

		// Rules link click listener
		final String rulesLink = scorecard.getRulesLink();
		// rulesLink is read once when the view is built. A later change to the scorecard's link is
		// not seen until the view is recreated.
		TextView rulesLinkView = (TextView) view.findViewById(R.id.rulesLink);
		rulesLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If scorecard has a rules link, show it. Otherwise, ask the user to search for one
				if (rulesLink != null && rulesLink.length() > 0) {
					// A non-empty link is opened by whichever app handles the URI, in a new task,
					// and a toast shows when none does. Otherwise the search dialog is shown.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setData(Uri.parse(rulesLink));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), R.string.error_rules_link, Toast.LENGTH_SHORT).show();
					}
				} else {
					DialogFragment dialog = DialogMissingRulesFragment.newInstance(scorecard.getTitle());
					dialog.show(getFragmentManager(), null);
				}
			}
		});

		// Reorder participants section
		ReorderParticipantsAdapter adapter = new ReorderParticipantsAdapter(this, scorecard.getParticipants());
		RecyclerView recycler = (RecyclerView)view.findViewById(R.id.participantList);

		// Set up adapter
		recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
		recycler.setAdapter(adapter);

		// Touch helper for drag
		touchHelper = new ItemTouchHelper(adapter.new TouchHelperCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0));
		// The callback is built with up/down drag flags and 0 as its second argument. It must be
		// attached before the adapter calls startDrag.
		touchHelper.attachToRecyclerView(recycler);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		if (context instanceof GameTweakFragmentListener) {
			mListener = (GameTweakFragmentListener) context;
			mContext = context;
		}
		else {
			// Fails as soon as the fragment attaches to a host without the listener, rather than
			// later at first use.
			throw new RuntimeException(context.toString() + " must implement GameTweakFragmentListener");
		}
	}

	@Override
	public void startDrag(RecyclerView.ViewHolder viewHolder) {
		// The adapter calls this through OnStartDragListener to begin dragging a row.
		touchHelper.startDrag(viewHolder);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the listener so the detached activity is not referenced.
		mListener = null;
	}
}
