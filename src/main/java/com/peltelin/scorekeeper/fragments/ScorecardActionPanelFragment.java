/*
 * Drives the score entry panel for the active participant of a scorecard. The host activity must
 * implement ActionPanelListener: it supplies the ScorecardView when the fragment attaches and
 * receives every score change, button edit and custom value. onCreateView binds seven preset score
 * buttons, custom plus and minus buttons, and history and comment links. The host then calls
 * initialize, and later calls updateActiveParticipant or updateParticipantScore when the turn or
 * the score changes. Every score entry goes through scoreAction, which adds to a running per-turn
 * delta shown beside the score; that delta resets when the active participant changes.
 */
package com.peltelin.scorekeeper.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.models.ScorecardView;
import com.peltelin.scorekeeper.utilities.StaticUtils;
import com.peltelin.scorekeeper.views.ScoreButton;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ScorecardActionPanelFragment extends Fragment {
    /**
     * Set in onAttach from the host activity; every score change is forwarded through it, so the
     * panel itself keeps no scores.
     */
    private ActionPanelListener mListener;

    //The Button array that will hold the user-defined score values
    private ScoreButton[] scoreBtns = new ScoreButton[7];

    //Custom plus and minus buttons
    private Button minusCustom;
    private Button plusCustom;
    
    //The running score delta that has occurred during the turn
    private int scoreDeltaVal = 0;

    //References to views that will be used throughout the lifecycle
    private ScorecardView scorecardView;
    private ImageView participantImage;
    private TextView participantName;
    private TextView participantScore;
    private TextView scoreDelta;
    private View scoreControls;

    /**
     * Callbacks the host activity must provide, and onAttach throws if it does not.
     * getScorecardView is read once on attach, and the other calls report user actions from this
     * panel.
     */
    public interface ActionPanelListener {
        void scoreAction(int value);
        void setScoreBtnValue(int index, int value);
        void setCustomIncreaseValue(Integer value);
        void setCustomDecreaseValue(Integer value);
        void openPlayerHistory();
        void openPlayerComments();
        ScorecardView getScorecardView();
    }

    public ScorecardActionPanelFragment() {}

    /**
     * Reads the active participant from the scorecard and refreshes the image, name and score. It
     * also sets the turn delta back to zero and hides it, so a delta never carries over from one
     * participant to the next. The views are bound in onCreateView, so this must run after it.
     */
    public void updateActiveParticipant() {
        Participant participant = scorecardView.getActiveParticipant();

        scoreDelta.setVisibility(View.INVISIBLE);
        scoreDeltaVal = 0;

        // A stored image path is decoded from file and rounded with radius 200; without one, a
        // team circle or a person circle is chosen by whether the game is a team game.
        if (participant.getImage()!= null) {
            participantImage.setImageBitmap(StaticUtils.getRoundedBitmap(BitmapFactory.decodeFile(participant.getImage()),200));
        }
        else {
            participantImage.setImageResource(scorecardView.isTeamGame() ? R.drawable.circle_team : R.drawable.circle_account);
        }

        participantName.setText(participant.getName());

        updateParticipantScore();
    }
    public void updateParticipantScore() {
        // The score is looked up through the scorecard rather than read from the participant
        // object, so the host can call this alone after each score change.
        int score = scorecardView.getParticipantScore(scorecardView.getActiveParticipant());

        participantScore.setText(String.valueOf(score));
    }

    @SuppressLint("SetTextI18n")
    public void initialize() {
        updateActiveParticipant();

        if (scorecardView.isComplete()) {
            disableScoreControls();
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws if the activity lacks ActionPanelListener, so every later callback can use
        // mListener directly.
        if (context instanceof ActionPanelListener) {
            mListener = (ActionPanelListener) context;
            scorecardView = mListener.getScorecardView();
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement ActionPanelListener");
        }
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_scorecard_action_panel, container, false);

        participantImage = (ImageView) v.findViewById(R.id.partImage);
        participantName = (TextView) v.findViewById(R.id.partName);
        participantScore = (TextView) v.findViewById(R.id.partScore);

        Typeface digital = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ds-digi.ttf");
        participantScore.setTypeface(digital);

        scoreControls = v.findViewById(R.id.scoreControls);

        // Retrieve the score buttons, set the initial value, and set the click trigger
        for (int i = 0; i < scoreBtns.length; i++) {
            // Each button is found by reflection on the generated R.id class, from scoreBtn0 to
            // scoreBtn6, to match the array length of seven; getInt ignores its argument because
            // the field is static. A failed lookup is printed and the loop goes on, which leaves
            // that array slot null.
            try {
                //Dynamically retrieve the ID of the desired button to retrieve
                int id = R.id.class.getField("scoreBtn" + Integer.toString(i)).getInt(0);
                final ScoreButton btn = (ScoreButton) scoreControls.findViewById(id);
                // Copied to a final local so the long-click listener keeps this iteration's index
                // rather than the loop counter.
                final int index = i;
                scoreBtns[i] = btn;
                // The starting value comes from the scorecard's stored value for this position.
                btn.setValue(scorecardView.getScoreButtonValue(i));

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is read at click time, so a value edited by long press takes
                        // effect on the next tap.
                        scoreAction(btn.getValue());
                    }
                });
                btn.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showChangeScoreButtonDialog(index, btn);
                        // Returning true consumes the long press, so the normal click does not
                        // fire as well and add a score.
                        return true;
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        minusCustom = (Button) scoreControls.findViewById(R.id.minusCustom);
        // MULTIPLY tints the default button background while keeping its shape: red here for
        // minus, green below for plus.
        minusCustom.getBackground().setColorFilter(getResources().getColor(R.color.redDark), PorterDuff.Mode.MULTIPLY);
        minusCustom.setTextColor(getResources().getColor(R.color.light_text));
        plusCustom = (Button) scoreControls.findViewById(R.id.plusCustom);
        plusCustom.getBackground().setColorFilter(getResources().getColor(R.color.greenDark), PorterDuff.Mode.MULTIPLY);
        plusCustom.setTextColor(getResources().getColor(R.color.light_text));

        minusCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDecreaseDialog();
            }
        });
        plusCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIncreaseDialog();
            }
        });

        View participantHistory = v.findViewById(R.id.history);
        View participantComments = v.findViewById(R.id.comments);

        participantHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openPlayerHistory();
            }
        });
        participantComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openPlayerComments();
            }
        });

        scoreDelta = (TextView) v.findViewById(R.id.scoreDelta);
        // Stays hidden until the first score entry of the turn.
        scoreDelta.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tutorial is scheduled only for a scorecard still in play, where the score buttons
        // are enabled. It is posted on a Handler for this thread and runs 500 ms later.
        if (!scorecardView.isComplete()){
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have been left in the meantime.
                    if (isAdded()) showLongPressTutorial();
                }
            }, 500);
        }
    }

    /**
     * Points at the score button at index 1 with a tip on changing button values, and uses an OK
     * button tinted to the primary dark colour as the close button. singleShot has ShowcaseView
     * record that this id was shown and skip it on later calls.
     */
    private void showLongPressTutorial() {
        Button closeBtn = new Button(getActivity());
        closeBtn.setText(android.R.string.ok);
        closeBtn.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        closeBtn.setTextColor(getResources().getColor(R.color.light_text));

        new ShowcaseView.Builder(getActivity())
                .setTarget(new ViewTarget(scoreBtns[1]))
                .setStyle(R.style.ShowcaseTheme)
                .setContentTitle(R.string.tut_change_scorebutton_title)
                .setContentText(R.string.tut_change_scorebutton_msg)
                .withMaterialShowcase()
                .replaceEndButton(closeBtn)
                .singleShot(2131558411L)
                .build();
    }

    private void showChangeScoreButtonDialog(final int index, final ScoreButton btn) {
        // The signed input type lets a score button hold a negative value. Input that is no int,
        // such as an empty field, a lone minus sign or an over-long number, leaves the button
        // unchanged.
        final DialogEditTextFragment dialog = DialogEditTextFragment.newInstance("Change Button Value", null, Integer.toString(btn.getValue()), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        dialog.setListener(new DialogEditTextFragment.OnValueChangeListener() {
            @Override
            public void onValueChange(String newValue) {
                // Only a value that parses updates both the visible button and, through the
                // listener, the stored value at the same index.
                Integer value = StaticUtils.defaultStringToInt(newValue, null);
                if (value != null) {
                    btn.setValue(value);
                    mListener.setScoreBtnValue(index, value);
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Opens a number dialog titled with the active participant's name and filled in with the last
     * custom decrease amount.
     */
    private void showDecreaseDialog() {
        // Ask for the amount to decrease the score by
        final DialogEditTextFragment dialog = DialogEditTextFragment.newInstance(
                scorecardView.getActiveParticipant().getName(),
                getString(R.string.action_decrease_score),
                scorecardView.getCustomDecreaseValue().toString(),
                InputType.TYPE_CLASS_NUMBER);
        dialog.setListener(new DialogEditTextFragment.OnValueChangeListener() {
            @Override
            public void onValueChange(String newValue) {
                // The amount is stored as the new default and then applied negated: entering 7
                // calls scoreAction(-7). This dialog does not ask for signed input.
                Integer value = StaticUtils.defaultStringToInt(newValue, null);
                if (value != null) {
                    mListener.setCustomDecreaseValue(value);
                    scoreAction(value * -1);
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void showIncreaseDialog() {
        // Ask for the amount to increase the score by
        final DialogEditTextFragment dialog = DialogEditTextFragment.newInstance(
                scorecardView.getActiveParticipant().getName(),
                getString(R.string.action_increase_score),
                scorecardView.getCustomIncreaseValue().toString(),
                InputType.TYPE_CLASS_NUMBER);
        dialog.setListener(new DialogEditTextFragment.OnValueChangeListener() {
            @Override
            public void onValueChange(String newValue) {
                Integer value = StaticUtils.defaultStringToInt(newValue, null);
                if (value != null) {
                    // Stored as the next default, then applied as entered: entering 5 adds 5 to
                    // both the score and the turn delta.
                    mListener.setCustomIncreaseValue(value);
                    scoreAction(value);
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Enable all score controls in panel
     */
    public void enableScoreControls() {
        for (ScoreButton btn: scoreBtns) {
            btn.setEnabled(true);
        }
        minusCustom.setEnabled(true);
        plusCustom.setEnabled(true);

        // Full opacity undoes the dimming set by disableScoreControls.
        scoreControls.setAlpha(1);
    }

    /**
     * Disable all score controls in panel
     */
    public void disableScoreControls() {
        for (ScoreButton btn: scoreBtns) {
            btn.setEnabled(false);
        }
        minusCustom.setEnabled(false);
        plusCustom.setEnabled(false);

        // Dims the whole control group to 60% opacity as the visible sign that input is off.
        scoreControls.setAlpha(0.6F);
    }

    /**
     * Every score entry, from preset and custom buttons alike, passes through here. It adds the
     * value to this turn's running delta, forwards it to the host, then redraws the delta.
     */
    private void scoreAction(int value) {
        scoreDeltaVal += value;

        mListener.scoreAction(value);

        showScoreDelta();
    }
    private void showScoreDelta() {
        scoreDelta.setVisibility(View.VISIBLE);
        // Positive totals get an explicit plus, and negatives take their minus from %d. For
        // example, +5 then -2 gives (+3), a total of -4 gives (-4), and a net zero gives (0).
        String deltaString = String.format("(%s%d)", scoreDeltaVal > 0 ? "+" : "", scoreDeltaVal);
        scoreDelta.setText(deltaString);
    }

}
