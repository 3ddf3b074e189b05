/*
 * Fills the rows of a winner dialog. Each row shows a participant's name, score in a digital-style
 * font, and place label, all taken from a ScorecardView. The place label sits on a rounded badge
 * whose color blends from green through yellow to red. The blend depends on the participant's
 * position compared with the worst position.
 */
package com.peltelin.scorekeeper.adapters;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.models.ScorecardView;
import com.peltelin.scorekeeper.utilities.StaticUtils;

public class WinnerDialogParticipantAdapter extends RecyclerView.Adapter<WinnerDialogParticipantAdapter.ParticipantViewHolder> {

	private ScorecardView scorecardView;
	private Context mContext;
	private Typeface digital;
	private ArgbEvaluator argbEvaluator;

	public WinnerDialogParticipantAdapter(ScorecardView scorecardView, Context context) {
		argbEvaluator = new ArgbEvaluator();
		this.scorecardView = scorecardView;
		this.mContext = context;
		// The font asset is loaded once per adapter and applied when a holder is created, not on
		// each bind.
		this.digital = Typeface.createFromAsset(mContext.getAssets(), "fonts/ds-digi.ttf");
	}

	@Override
	public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.frg_winner_runnerups, parent, false);
		ParticipantViewHolder vHolder = new ParticipantViewHolder(v);
		vHolder.score.setTypeface(digital);
		return vHolder;
	}

	@Override
	public void onBindViewHolder(ParticipantViewHolder vHolder, int position) {

		// Rows ask for ranked index position+1. With getItemCount one less than the participant
		// count, the last row asks for index count-1.
		Participant p = scorecardView.getRankedParticipant(position+1);
		// Both the place label and the badge color come from this position, not from the row
		// index.
		int playerPos = scorecardView.getParticipantPosition(p);

		vHolder.participant.setText(p.getName());
		vHolder.score.setText(String.valueOf(scorecardView.getParticipantScore(p)));
		vHolder.placeText.setText(StaticUtils.positionToString(playerPos));

		// Make background color range from green, to gold, to red based on position value
		GradientDrawable rect = (GradientDrawable) mContext.getDrawable(R.drawable.bg_selected_rounded).mutate();
		rect.setColor(getPositionColor(playerPos, scorecardView.getWorstPosition()));
		vHolder.placeText.setBackground(rect);
	}

	/**
	 * Maps a 1-based position onto green→yellow→red. With worst 5 the midpoint is 2: position 1
	 * gives 0 (green), 3 gives 2/2 = 1 (yellow), 4 gives (3-2)/2 = 0.5 (between yellow and red),
	 * and 5 gives 1 (red).
	 */
	private int getPositionColor(int position, int worstPosition) {
		--position;

		int middleColor = mContext.getResources().getColor(R.color.yellowDark);
		float midPoint = ((float) worstPosition-1) / 2;

		if (position <= midPoint) {
			int startColor = mContext.getResources().getColor(R.color.greenDark);
			// When the worst position is 1 the midpoint is 0, and the guard uses fraction 0 to
			// avoid dividing 0 by 0.
			return (int)argbEvaluator.evaluate(midPoint == 0 ? 0 : position / midPoint, startColor, middleColor);
		} else {
			int endColor = mContext.getResources().getColor(R.color.redDark);
			return (int)argbEvaluator.evaluate((position-midPoint) / midPoint, middleColor, endColor);
		}

	}

	@Override
	public int getItemCount() {
		// One row fewer than there are participants.
		return scorecardView.getParticipantCount()-1;
	}

	public class ParticipantViewHolder extends RecyclerView.ViewHolder {

		public View view;
		public TextView placeText;
		public TextView participant;
		public TextView score;

		private ParticipantViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			placeText = (TextView)view.findViewById(R.id.placeText);
			participant = (TextView)view.findViewById(R.id.participant);
			score = (TextView)view.findViewById(R.id.score);
		}
	}
}
