/*
 * A step-by-step flow for starting a new game: pick a game type, pick players or teams, then
 * preview the game before opening it in ScorecardActivity. The current step is held in an int
 * state. setState swaps the fragment in one container, updates the toolbar and moves the floating
 * buttons. The scorecard being built lives in newScorecard. It is created when a game type is
 * picked, given participants when the selection step is left, and stored on the application object
 * both for ScorecardActivity and to survive recreation. The add button writes a new game type,
 * player or team to the database first, then opens its editor for a result; the new id then starts
 * the game or is selected in the list.
 */
package com.peltelin.scorekeeper.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.adapters.AbstractAnimatedImageCheckAdapter;
import com.peltelin.scorekeeper.fragments.AbstractMultiSelectListFragment;
import com.peltelin.scorekeeper.fragments.GameTweakFragment;
import com.peltelin.scorekeeper.fragments.GameTypeListFragment;
import com.peltelin.scorekeeper.fragments.PlayerListFragment;
import com.peltelin.scorekeeper.fragments.TeamListFragment;
import com.peltelin.scorekeeper.models.GameTypeDao;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.models.PlayerDao;
import com.peltelin.scorekeeper.models.Scorecard;
import com.peltelin.scorekeeper.models.TeamDao;
import com.peltelin.scorekeeper.utilities.SimpleAnimatorListener;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

public class NewGameActivity extends Activity
    implements AbstractMultiSelectListFragment.OnListFragmentInteractionListener, GameTweakFragment.GameTweakFragmentListener {
    /**
     * The launching intent supplies this flag; when it is true, participants are teams instead of
     * players.
     */
    public static final String INTENT_TEAMGAME_KEY = "teamGame";
    private static final String BUNDLE_STATE_KEY = "state";
    private static final String BUNDLE_SELECTIONCOUNT_KEY = "selectionCount";
    private static final String BUNDLE_NEWENTITYID_KEY = "newEntityId";

    /**
     * STATE_INITIAL holds only until the first setState call in onCreate; setState uses it to
     * recognise that first call.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_SELECTING_GAME_TYPE = 1;
    private static final int STATE_SELECTING_PARTICIPANTS = 2;
    private static final int STATE_TWEAKING_GAME = 3;

    /**
     * Click handlers, state saving and activity results all use this tag to find the participant
     * list fragment.
     */
    private static final String TAG_PLAYER_LIST_FRAG = "PLAYER_LIST_TAG";
    private static final String TAG_TWEAK_GAME_FRAG = "TWEAK_GAME_TAG";

    private Scorekeeper app;
    private ModelUtils modelUtils;

    private GameTypeDao gameTypeDao;
    private PlayerDao playerDao;
    private TeamDao teamDao;

    private FloatingActionButton addBtn;
    private FloatingActionButton proceedBtn;

    private Scorecard newScorecard;

    /**
     * Holds the id of the entity the add button just created, or -1 when none is pending;
     * onActivityResult acts only when this is 0 or more.
     */
    private long newEntityId = -1;

    private int state = STATE_INITIAL;
    /**
     * Holds the number of selected participants. The proceed button is shown or hidden only when
     * this count moves to or from zero.
     */
    private int selectionCount = 0;
    private Toolbar toolbar;

    /**
     * The distance in pixels the floating buttons slide when the proceed button appears or
     * disappears.
     */
    private float buttonMovement;
    /**
     * Set when setState runs for the first time, during onCreate, so that the toolbar title is
     * applied in onResume instead of right away.
     */
    private boolean deferredTitleUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_game);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        initializeFAB();

        app = (Scorekeeper) getApplication();
        modelUtils = new ModelUtils(this, app.getDaoSession());

        gameTypeDao = app.getDaoSession().getGameTypeDao();
        playerDao = app.getDaoSession().getPlayerDao();
        teamDao = app.getDaoSession().getTeamDao();

        buttonMovement = getResources().getDimensionPixelSize(R.dimen.fab_animation_translation);

        // On recreation the scorecard comes back from the application object, where
        // onSaveInstanceState put it, because the bundle holds only the step, the count and the
        // pending id.
        if (savedInstanceState != null) {
            selectionCount = savedInstanceState.getInt(BUNDLE_SELECTIONCOUNT_KEY);
            newEntityId = savedInstanceState.getLong(BUNDLE_NEWENTITYID_KEY, -1);
            newScorecard = app.getScorecard();
            // The state field is still STATE_INITIAL here, so setState re-shows the proceed button
            // for a saved non-zero count and delays the title update.
            setState(savedInstanceState.getInt(BUNDLE_STATE_KEY));
        } else {
            setState(STATE_SELECTING_GAME_TYPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (deferredTitleUpdate) {
            deferredTitleUpdate = false;
            updateTitleFromState();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes one step backwards, and leaves this screen only from the game type step.
        switch (state) {
            case STATE_SELECTING_GAME_TYPE:
                super.onBackPressed();
                break;
            case STATE_SELECTING_PARTICIPANTS:
                setState(STATE_SELECTING_GAME_TYPE);
                break;
            case STATE_TWEAKING_GAME:
                setState(STATE_SELECTING_PARTICIPANTS);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_STATE_KEY, state);
        outState.putInt(BUNDLE_SELECTIONCOUNT_KEY, selectionCount);
        outState.putLong(BUNDLE_NEWENTITYID_KEY, newEntityId);
        // In the selection step, the current picks are copied into the scorecard before it is
        // stored. After recreation, setState can then pre-select them again through
        // getParticipantIds.
        if (state == STATE_SELECTING_PARTICIPANTS) {
            AbstractMultiSelectListFragment participantFragment =
                    (AbstractMultiSelectListFragment) getFragmentManager().findFragmentByTag(TAG_PLAYER_LIST_FRAG);
            gameSetParticipants(participantFragment.getSelectedItemIDs());
        }

        app.setScorecard(newScorecard);
        super.onSaveInstanceState(outState);
    }

    private void initializeFAB() {
        addBtn = (FloatingActionButton) findViewById(R.id.addButton);
        assert addBtn != null;

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent;
                // Request code 1 marks a new game type and 2 marks a new player or team;
                // onActivityResult uses these codes to decide what to do with newEntityId.
                switch (state) {
                    case STATE_SELECTING_GAME_TYPE:
                        // The entity is created in the database before its editor opens, and the
                        // editor receives its id together with the is-new flag.
                        newEntityId = modelUtils.newGameType();
                        addIntent = new Intent(NewGameActivity.this, GameTypeActivity.class);
                        addIntent.putExtra(GameTypeActivity.INTENT_GAMETYPE_ID_KEY, newEntityId);
                        addIntent.putExtra(GameTypeActivity.INTENT_IS_NEW, true);
                        startActivityForResult(addIntent, 1);
                        break;
                    case STATE_SELECTING_PARTICIPANTS:
                        if (newScorecard.isTeamGame()) {
                            newEntityId = modelUtils.newTeam();
                            addIntent = new Intent(NewGameActivity.this, TeamActivity.class);
                            addIntent.putExtra(TeamActivity.INTENT_TEAM_ID_KEY, newEntityId);
                            addIntent.putExtra(TeamActivity.INTENT_IS_NEW, true);
                        } else {
                            newEntityId = modelUtils.newPlayer();
                            addIntent = new Intent(NewGameActivity.this, PlayerActivity.class);
                            // The player editor takes the id under the literal key "id", while the
                            // team editor uses its own constant.
                            addIntent.putExtra("id", newEntityId);
                            addIntent.putExtra(PlayerActivity.INTENT_IS_NEW, true);
                        }
                        startActivityForResult(addIntent, 2);
                        break;
                    default:
                        break;
                }
            }
        });

        proceedBtn = (FloatingActionButton) findViewById(R.id.proceedButton);
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (state) {
                    case STATE_SELECTING_PARTICIPANTS:
                        AbstractMultiSelectListFragment participantFragment =
                                (AbstractMultiSelectListFragment) NewGameActivity.this.getFragmentManager().findFragmentByTag(TAG_PLAYER_LIST_FRAG);

                        // The id array is read only if the fragment is found; the step still moves
                        // on to tweaking either way.
                        if (participantFragment != null) {
                            long[] ids = participantFragment.getSelectedItemIDs();
                            gameSetParticipants(ids);
                        }
                        setState(STATE_TWEAKING_GAME);
                        break;
                    case STATE_TWEAKING_GAME:
                        // The finished scorecard is stored for ScorecardActivity. CLEAR_TOP and
                        // finish() remove this screen, so Back from the scorecard does not return
                        // to it.
                        app.setScorecard(newScorecard);
                        Intent scorecardIntent = new Intent(NewGameActivity.this, ScorecardActivity.class);
                        scorecardIntent.putExtra(ScorecardActivity.INTENT_SCORECARD_KEY, newScorecard.getFileName());
                        scorecardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(scorecardIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes act on the pending id whatever the result code is; results arriving
        // with no pending id are ignored entirely.
        if (newEntityId >= 0) {
            switch (requestCode) {
                // 1 is for creating a new GameType
                case 1:
                    // Creating a new game type starts the game with it right away and jumps to
                    // participant selection without the slide animation.
                    createNewGame(newEntityId);
                    setState(STATE_SELECTING_PARTICIPANTS, false);
                    break;
                // 2 is for creating a new Player/Team
                case 2:
                    AbstractMultiSelectListFragment frg =
                            (AbstractMultiSelectListFragment) getFragmentManager().findFragmentByTag(TAG_PLAYER_LIST_FRAG);
                    // The newly created player or team is toggled into the current selection in
                    // the list.
                    frg.toggleSelectedEntity(newEntityId);
                    break;
            }
            // Resetting to -1 stops a later result from reusing the same id.
            newEntityId = -1;
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void createNewGame(long entityId) {
        // The team flag comes from the launching intent, so every game type picked in this flow
        // keeps the same team or player mode.
        boolean teamGame = getIntent().getBooleanExtra(INTENT_TEAMGAME_KEY, false);

        // A new Scorecard replaces any earlier one, so going back and picking another game type
        // drops the participants chosen before.
        newScorecard = new Scorecard(gameTypeDao.load(entityId), teamGame);
    }

    /**
     * Each id is loaded from the team or player table depending on the scorecard's mode, keeping
     * the order of the array; an empty array gives an empty participant list.
     */
    private void gameSetParticipants(long[] entityIds) {
        ArrayList<Participant> participants = new ArrayList<>(entityIds.length);

        if (newScorecard.isTeamGame()) {
            for (long id : entityIds) {
                participants.add(teamDao.load(id));
            }
        } else {
            for (long id : entityIds) {
                participants.add(playerDao.load(id));
            }
        }

        newScorecard.setParticipants(participants);
    }

    private void setSelectionState(int newSelectionCount) {
        // Only moves to or from zero animate. For example, going from 0 to 2 shows the button, 2
        // to 3 changes nothing, and 3 to 0 hides it.
        if (selectionCount > 0 && newSelectionCount == 0) {
            hideProceedBtn();
        } else if (selectionCount == 0 && newSelectionCount > 0) {
            showProceedBtn();
        }
        selectionCount = newSelectionCount;
    }

    private void setState(int newState) {
        setState(newState, true);
    }

    private void setState(int newState, boolean animated) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // When the screen is being rebuilt with a saved non-zero count, the button must be shown
        // here, because setSelectionState sees no move away from zero.
        if (state == STATE_INITIAL && selectionCount > 0) {
            showProceedBtn();
        }

        if (animated) {
            // The entering fragment uses no animation and the leaving one slides out to the left;
            // the same pair is used when popping.
            transaction.setCustomAnimations(R.animator.null_animation, R.animator.exit_to_left, R.animator.null_animation, R.animator.exit_to_left);
        }

        switch (newState) {
            case STATE_SELECTING_GAME_TYPE:
                // The game type step never uses the proceed button, so the count is reset to zero,
                // which hides the button if it was showing.
                setSelectionState(0);
                GameTypeListFragment gameTypesFrag = new GameTypeListFragment();
                gameTypesFrag.setSelectMode(AbstractAnimatedImageCheckAdapter.SelectMode.MODE_NO_MULTISELECT);
                transaction.replace(R.id.fragmentContainer, gameTypesFrag);
                break;

            case STATE_SELECTING_PARTICIPANTS:
                if (state == STATE_TWEAKING_GAME) {
                    // Coming back from the preview brings back the add button that
                    // showAllDoneButton faded out.
                    hideAllDoneButton();
                }
                AbstractMultiSelectListFragment fragment;
                if (newScorecard.isTeamGame()) {
                    fragment = new TeamListFragment();
                } else {
                    fragment = new PlayerListFragment();
                }

                // Creating the fragment will set the initial state
                if (newScorecard.getParticipantCount() > 0) {
                    // Participants chosen earlier, or restored after recreation, are pre-selected
                    // in the new list fragment.
                    fragment.setInitialSelected(newScorecard.getParticipantIds());
                }
                fragment.setSelectMode(AbstractAnimatedImageCheckAdapter.SelectMode.MODE_NO_CLICK);
                transaction.replace(R.id.fragmentContainer, fragment, TAG_PLAYER_LIST_FRAG);
                break;

            case STATE_TWEAKING_GAME:
                GameTweakFragment tweakFragment = new GameTweakFragment();
                transaction.replace(R.id.fragmentContainer, tweakFragment, TAG_TWEAK_GAME_FRAG);
                showAllDoneButton();
                break;
        }

        // The old step is kept so the very first call can be detected after state has been
        // overwritten.
        int oldState = state;
        state = newState;

        if (oldState == STATE_INITIAL) {
            deferredTitleUpdate = true;
        } else {
            updateTitleFromState();
        }

        // The transaction is committed last, after the buttons and title have been updated for the
        // new step.
        transaction.commit();
    }

    /**
     * The toolbar shows the game or team-game label on the type step, the scorecard title on the
     * selection step, and a preview title with no subtitle on the tweak step.
     */
    private void updateTitleFromState() {
        switch (state) {
            case STATE_SELECTING_GAME_TYPE:
                boolean teamGame = getIntent().getBooleanExtra(INTENT_TEAMGAME_KEY, false);

                if (teamGame) {
                    toolbar.setTitle(getString(R.string.action_new_team_game));
                } else {
                    toolbar.setTitle(getString(R.string.action_new_game));
                }
                toolbar.setSubtitle(getString(R.string.action_select_gametype));
                break;
            case STATE_SELECTING_PARTICIPANTS:
                toolbar.setTitle(newScorecard.getTitle());

                if (newScorecard.isTeamGame()) {
                    toolbar.setSubtitle(getString(R.string.action_select_teams));
                } else {
                    toolbar.setSubtitle(getString(R.string.action_select_players));
                }

                break;
            case STATE_TWEAKING_GAME:
                toolbar.setTitle(getString(R.string.home_game_preview));
                toolbar.setSubtitle(null);
                break;
        }
    }

    /**
     * The add button stops responding at once, fades to transparent, and is then removed from
     * layout when the fade ends.
     */
    private void showAllDoneButton()   {
        proceedBtn.setImageDrawable(getDrawable(R.drawable.ic_done_all_white_24dp));
        addBtn.setClickable(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(addBtn, "alpha", 1, 0);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                addBtn.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * The add button is made clickable and visible again first, so its fade back in can be seen.
     */
    private void hideAllDoneButton()   {
        proceedBtn.setImageDrawable(getDrawable(R.drawable.ic_done_white_24dp));
        addBtn.setClickable(true);
        addBtn.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(addBtn, "alpha", 0, 1).start();
    }

    private void showProceedBtn() {
        // The proceed button starts twice the movement distance below its place and slides up
        // after 50 ms, while the add button rises by one distance. For example, with a distance of
        // 56 px, proceed goes from 112 to 0 and add goes from 0 to -56.
        proceedBtn.setTranslationY(buttonMovement * 2);
        proceedBtn.setVisibility(View.VISIBLE);
        proceedBtn.setClickable(true);
        ObjectAnimator.ofFloat(addBtn, "translationY", 0, -buttonMovement).start();
        ObjectAnimator ani = ObjectAnimator.ofFloat(proceedBtn, "translationY", buttonMovement * 2, 0);
        ani.setStartDelay(50l);
        ani.start();
    }

    private void hideProceedBtn() {
        // This reverses showProceedBtn: the proceed button stops responding at once, and when its
        // slide ends it is hidden and its offset is reset to zero.
        proceedBtn.setClickable(false);
        ObjectAnimator.ofFloat(addBtn, "translationY", -buttonMovement, 0).start();
        ObjectAnimator ani = ObjectAnimator.ofFloat(proceedBtn, "translationY", 0, buttonMovement * 2);
        ani.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                proceedBtn.setVisibility(View.GONE);
                proceedBtn.setTranslationY(0);
            }
        });
        ani.setStartDelay(50l);
        ani.start();
    }

    @Override
    public void onItemClicked(AbstractMultiSelectListFragment fragment, long entityId) {
        // Only the game type step reacts to item clicks, where the clicked id is a game type id
        // used to build the scorecard.
        switch (state) {
            case STATE_SELECTING_GAME_TYPE:
                createNewGame(entityId);
                setState(STATE_SELECTING_PARTICIPANTS);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionToggle(AbstractMultiSelectListFragment fragment, int selectedItemCount) {
        // Selection counts are tracked only during participant selection, so toggles from other
        // lists do not move the buttons.
        if (state == STATE_SELECTING_PARTICIPANTS) {
            setSelectionState(selectedItemCount);
        }
    }

    @Override
    public Scorecard getGame() {
        return newScorecard;
    }

    @Override
    public void editParticipants() {
        // Editing participants from the preview is the same as pressing Back, which returns to the
        // selection step.
        onBackPressed();
    }
}
