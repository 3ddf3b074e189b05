/*
 * Builds a result dialog from the ScorecardView supplied by the host Activity. It shows the
 * top-ranked participant's image, name and score, the scorecard title and completion date, and the
 * full standings through WinnerDialogParticipantAdapter. The reset and share buttons only forward
 * to the host. The host must implement WinnerDialogListener, or onAttach throws, because
 * onCreateDialog pulls all its data from it.
 */
package com.peltelin.scorekeeper.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.adapters.WinnerDialogParticipantAdapter;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.models.ScorecardView;
import com.peltelin.scorekeeper.utilities.StaticUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DialogFragment that shows a Scorecard's completion data, with options to restart or share the scorecard's
 * standings.
 */
public class DialogScorecardWinnerFragment extends DialogFragment {
	/**
	 * Set in onAttach, which runs before onCreateDialog reads from it.
	 */
	private WinnerDialogListener mListener;

	public interface WinnerDialogListener {
		void winnerDialogReset();
		void winnerDialogShare();
		/**
		 * The only source of the data shown; it is called once each time the dialog is created.
		 */
		ScorecardView getScorecardView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof WinnerDialogListener) {
			mListener = (WinnerDialogListener) activity;
		}
		else {
			throw new RuntimeException(activity.toString() + " must implement WinnerDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Loaded from assets on each creation and applied only to the score text.
		Typeface digital = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ds-digi.ttf");
		ScorecardView scorecardView = mListener.getScorecardView();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.frg_winner_dialog, null);
		// Rank 0 is treated as the winner.
		Participant winner = scorecardView.getRankedParticipant(0);
		RecyclerView r = ((RecyclerView)v.findViewById(R.id.recycler));
		// The completion time is read as epoch milliseconds and shown as a date only, with no time
		// of day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		String title = scorecardView.getTitle();
		// A null title falls back to the scorecard_deleted_participant string.
		if (title == null) {
			title = getString(R.string.scorecard_deleted_participant);
		}
		((TextView)v.findViewById(R.id.gameTitle)).setText(title);

		((TextView)v.findViewById(R.id.gameDate)).setText(simpleDateFormat.format(new Date(scorecardView.getCompletionTime())));

		// Load the winners data
		ImageView participantImage = (ImageView)v.findViewById(R.id.image);
		if (winner.getImage() != null) {
			// The image is a file path, decoded and rounded at size 200; without one, a team or
			// single-player placeholder circle is shown, depending on isTeamGame.
			participantImage.setImageBitmap(StaticUtils.getRoundedBitmap(BitmapFactory.decodeFile(winner.getImage()), 200));
		}
		else {
			participantImage.setImageResource(scorecardView.isTeamGame() ? R.drawable.circle_team : R.drawable.circle_account);
		}

		((TextView)v.findViewById(R.id.participant)).setText(winner.getName());
		TextView score = (TextView)v.findViewById(R.id.score);
		score.setText(String.valueOf(scorecardView.getParticipantScore(winner)));
		score.setTypeface(digital);

		// Setup buttons
		View resetBtn = v.findViewById(R.id.reset);
		View shareBtn = v.findViewById(R.id.share);
		// MULTIPLY tints the buttons' existing background drawables rather than replacing them.
		resetBtn.getBackground().setColorFilter(getResources().getColor(R.color.redDark), PorterDuff.Mode.MULTIPLY);
		shareBtn.getBackground().setColorFilter(getResources().getColor(R.color.purpleDark), PorterDuff.Mode.MULTIPLY);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons do not dismiss the dialog; the host decides what follows a reset or
				// share.
				mListener.winnerDialogReset();
			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.winnerDialogShare();
			}
		});

		// Set up recycler view for standings
		r.setLayoutManager(new LinearLayoutManager(getActivity()));
		r.setAdapter(new WinnerDialogParticipantAdapter(scorecardView, getActivity()));
		// Standings size does not change while the dialog is shown, so the list can skip relayout
		// on item changes.
		r.setHasFixedSize(true);

		// Create the AlertDialog object and return it
		builder.setView(v);
		// The custom view carries its own buttons, so no builder buttons are set.
		return builder.create();
	}
}
