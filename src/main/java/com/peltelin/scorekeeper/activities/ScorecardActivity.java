package com.peltelin.scorekeeper.activities;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.adapters.AbstractAnimatedImageCheckAdapter;
import com.peltelin.scorekeeper.fragments.AbstractMultiSelectListFragment;
import com.peltelin.scorekeeper.fragments.DialogConfirmDeleteFragment;
import com.peltelin.scorekeeper.fragments.DialogEditTextFragment;
import com.peltelin.scorekeeper.fragments.DialogScorecardWinnerFragment;
import com.peltelin.scorekeeper.fragments.PlayerListFragment;
import com.peltelin.scorekeeper.fragments.ScorecardActionPanelFragment;
import com.peltelin.scorekeeper.fragments.ScorecardHistoryFragment;
import com.peltelin.scorekeeper.fragments.ScorecardSummaryFragment;
import com.peltelin.scorekeeper.fragments.TeamListFragment;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.SavedScorecard;
import com.peltelin.scorekeeper.models.SavedScorecardDao;
import com.peltelin.scorekeeper.models.Scorecard;
import com.peltelin.scorekeeper.models.ScorecardView;
import com.peltelin.scorekeeper.models.Team;
import com.peltelin.scorekeeper.utilities.IntentUtils;
import com.peltelin.scorekeeper.utilities.StaticUtils;
import com.github.clans.fab.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen for one scorecard. The Scorecard held by the Scorekeeper application is shared, and
 * onPause writes it back to disk each time the screen leaves the foreground.
 */
public class ScorecardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ScorecardActionPanelFragment.ActionPanelListener, ScorecardSummaryFragment.SummaryFragmentListener,
        AbstractMultiSelectListFragment.OnListFragmentInteractionListener,
        DialogScorecardWinnerFragment.WinnerDialogListener, ScorecardHistoryFragment.ScorecardHistoryFragmentListener {
    public static final String INTENT_SCORECARD_KEY = "scorecard";

    // FRG TAGS
    private static final String TAG_PARTICIPANT_LIST = "FRG_PARTICIPANT";
    private static final String TAG_WINNER_DIALOG = "FRG_WINNER";
    private static final String TAG_SCORE_HISTORY = "FRG_HISTORY";

    // Bundle keys
    private static final String BUNDLE_ACTIONMODE_TITLE = "ACTIONMODE_TITLE";

    // Views
    private ScorecardActionPanelFragment actionPanelFragment;
    private ScorecardSummaryFragment summaryPanelFragment;

    private LinearLayout scorecardContainer;
    private View actionPanelContainer;

    private FloatingActionButton fab;

    // Local variables
    private Scorekeeper scorekeeper;
    private ActionMode.Callback mActionModeCB;
    private ActionMode mActionMode;

    // Model
    private Scorecard mState;

    // Misc
    private boolean suppressAutoEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scorekeeper = (Scorekeeper) getApplication();

        // Retrieve the active scorecard
        mState = scorekeeper.getScorecard();

        setContentView(R.layout.activity_scorecard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.action_open_nav_drawer, R.string.action_close_nav_drawer);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(this);

        // See if our scorecard needs to be loaded from disk
        // or if we can use the current
        Intent intent = getIntent();
        String scorecardFile = intent.getStringExtra(INTENT_SCORECARD_KEY);
        assert scorecardFile != null;
        // Keep the in-memory scorecard when it already belongs to the requested file, so a return
        // from another screen keeps its state. Any other file is loaded and becomes the shared
        // scorecard.
        if(mState == null || !scorecardFile.equals(mState.getFileName())){
            try{
                mState = scorekeeper.loadScorecard(scorecardFile);
                scorekeeper.setScorecard(mState);
            }catch(IOException e){
                // Error de-serializing the scorecard
                scorekeeper.deleteScorecard(scorecardFile);
                // A file that fails to load has already been deleted above, so the toast and
                // finish() are the only trace of it.
                Toast.makeText(this, R.string.error_loading_scorecard, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        // If the scorecard is team based
        if(mState.isTeamGame()){
            // Update the nav menu
            MenuItem navItem = navigationView.getMenu().getItem(1).getSubMenu().getItem(0);
            // The item is found by position: the first entry of the second menu item's submenu.
            // Reordering the drawer menu would relabel a different entry.
            navItem.setIcon(getDrawable(R.drawable.ic_team_addremove_black_24px));
            navItem.setTitle(getString(R.string.action_addremove_teams));
        }

        scorecardContainer = (LinearLayout) findViewById(R.id.scorecardContainer);
        actionPanelContainer = findViewById(R.id.actionPanelContainer);
        actionPanelFragment = (ScorecardActionPanelFragment) getFragmentManager().findFragmentById(R.id.actionPanelFrg);
        summaryPanelFragment = (ScorecardSummaryFragment) getFragmentManager().findFragmentById(R.id.summaryFrg);
        fab = (FloatingActionButton) findViewById(R.id.addButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Should we open the team or player editor?
                Intent addIntent;
                if(mState.isTeamGame()){
                    // Create a new team to add
                    long newTeamId = scorekeeper.getModelUtils().newTeam();
                    addIntent = new Intent(ScorecardActivity.this, TeamActivity.class);
                    addIntent.putExtra(TeamActivity.INTENT_TEAM_ID_KEY, newTeamId);
                    addIntent.putExtra(TeamActivity.INTENT_IS_NEW, true);
                }else{
                    // Create a new player to add
                    long newPlayerId = scorekeeper.getModelUtils().newPlayer();
                    addIntent = new Intent(ScorecardActivity.this, PlayerActivity.class);
                    addIntent.putExtra("id", newPlayerId);
                    addIntent.putExtra(PlayerActivity.INTENT_IS_NEW, true);
                }

                startActivity(addIntent);
            }
        });


        // Initialize the fragments
        actionPanelFragment.initialize();
        summaryPanelFragment.initialize(mState);

        // Must run in onCreate, because onRestoreInstanceState comes later and may start the
        // action mode with this callback.
        initializeActionModeCallback();

        // If this is a fresh start and the scorecard is completed, display the winning dialog
        if(savedInstanceState == null && mState.isComplete()){
            // Only on a fresh start. After a rotation the FragmentManager restores an open winner
            // dialog, and a second one would be stacked on top.
            showWinnerDialog();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fragment back stack survives recreation but the action mode does not. A saved title
        // means an overlay fragment was open, so the mode and the split layout are rebuilt to
        // match it.
        String restoredActionModeTitle = savedInstanceState.getString(BUNDLE_ACTIONMODE_TITLE);
        if(restoredActionModeTitle != null){
            // Edit mode is active, start the ActionMode and set the title
            mActionMode = startActionMode(mActionModeCB);
            mActionMode.setTitle(restoredActionModeTitle);
            actionPanelContainer.setVisibility(View.GONE);

            // If there is another configuration change changing the orientation
            // and we are in split mode, change them here
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                scorecardContainer.setOrientation(LinearLayout.VERTICAL);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Preserve current ActionMode on rotation
        if(mActionMode != null){
            // This would only result in a crash
            // if the .getTitle() method returns something that isn't
            // instance of String
            outState.putString(BUNDLE_ACTIONMODE_TITLE, (String) mActionMode.getTitle());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Serialize and store the scorecard
        try{
            // writeUTF limits the encoded JSON to 65535 bytes. A larger scorecard throws
            // UTFDataFormatException, an IOException, which is caught below. It is thrown before
            // the file is opened, so the file keeps its last save, and the database entry is then
            // not updated either.
            File dir = getDir(Scorekeeper.FILE_SCORECARD_SAVE_DIR, Context.MODE_PRIVATE);
            File outFile = new File(dir, mState.getFileName());
            ByteArrayOutputStream encoded = new ByteArrayOutputStream();
            new DataOutputStream(encoded).writeUTF(mState.toJSON());
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            try {
                encoded.writeTo(fileOutputStream);
            } finally {
                fileOutputStream.close();
            }

            // Update the entry in the db
            SavedScorecardDao savedScorecardDao = scorekeeper.getDaoSession().getSavedScorecardDao();
            // The file name is used as the key; unique() gives the single matching entry or null.
            SavedScorecard savedScorecard = savedScorecardDao.queryBuilder().where(
                        SavedScorecardDao.Properties.FileName.eq(mState.getFileName())).unique();

            // If we don't have an entry, we have to create it
            if(savedScorecard == null){
                savedScorecard = new SavedScorecard(null, mState.getFileName(), null, null);
            }

            // Update the modified scorecard
            savedScorecard.setCompleted(mState.isComplete());
            savedScorecard.setLastActivity(new Date());
            savedScorecardDao.insertOrReplace(savedScorecard);

        }catch(IOException e){
            e.printStackTrace();
        }

        super.onPause();
    }

    // Initializes the ActionMode callbacks
    private void initializeActionModeCallback(){
        // The action mode is the header of the history and participant overlays. Ending it, by its
        // done button or by back, closes the overlay and restores the normal layout.
        mActionModeCB = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.empty_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Empty implementation
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionPanelContainer.setVisibility(View.VISIBLE);

                // If we are showing the participant editor fragment, hide FAB and update the active participants
                boolean needToUpdateParticipants = getFragmentManager().findFragmentByTag(TAG_PARTICIPANT_LIST) != null;
                if(needToUpdateParticipants){
                    // Must run before popBackStackImmediate(). Once the fragment is popped,
                    // findFragmentByTag no longer finds it and the new selection is lost.
                    updateParticipantsFromFragment();
                    // The FAB is revealed only with the participant list, so it is hidden only on
                    // that path.
                    StaticUtils.createCircleHide(fab, null);
                }

                getFragmentManager().popBackStackImmediate();

                // Cleared so the next overlay starts a new action mode instead of reusing an ended
                // one.
                mActionMode = null;

                // If we closed when in landscape mode and currently in split-screen mode, change it back
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    scorecardContainer.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
        };
    }

    // Sets the subtitle on the player/team select mode
    private void setParticipantActionModeTitle(int selectedItemCount){
        if(mActionMode != null){
            // Singular only for exactly one; zero and larger counts use the plural, e.g. "0
            // players", "3 teams".
            if(selectedItemCount == 1){
                mActionMode.setTitle("1 " + (mState.isTeamGame() ? getString(R.string.team) : getString(R.string.player)));
            }else{
                mActionMode.setTitle(selectedItemCount + " " + (mState.isTeamGame() ? getString(R.string.teams) : getString(R.string.players)));
            }
        }
    }

    // Shows the scorecard complete dialog
    private void showWinnerDialog(){
        DialogFragment dialogFragment = new DialogScorecardWinnerFragment();
        dialogFragment.show(getFragmentManager(), TAG_WINNER_DIALOG);
    }

    private void showHistoryFragment(boolean individualHistory){
        // Only open when no other fragment is on the back stack
        if(getFragmentManager().getBackStackEntryCount() <= 0){
            ScorecardHistoryFragment scorecardHistoryFragment = ScorecardHistoryFragment.newInstance(
                    individualHistory);
            FragmentManager fManager = getFragmentManager();
            // Added to the back stack so popBackStackImmediate() in onDestroyActionMode removes
            // it.
            fManager.beginTransaction()
                    .addToBackStack(null)
                    .setCustomAnimations(R.animator.enter_from_bottom, R.animator.exit_to_bottom,
                            R.animator.enter_from_bottom, R.animator.exit_to_bottom)
                    .add(R.id.scorecardContainer, scorecardHistoryFragment, TAG_SCORE_HISTORY)
                    .commit();


            actionPanelContainer.setVisibility(View.GONE);

            // If this device is in landscape, split the view
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                scorecardContainer.setOrientation(LinearLayout.VERTICAL);
            }

            // Edge case, may already be in selectionMode if another fragment is open
            if(mActionMode == null){
                mActionMode = startActionMode(mActionModeCB);
            }

            String scoreHistory = getString(R.string.scorecard_score_history);
            if(individualHistory){
                // Use the current user as the filter
                String name = mState.getActiveParticipant().getName();
                mActionMode.setTitle(scoreHistory + ": " + name);
            }else{
                mActionMode.setTitle(scoreHistory);
            }
        }
    }

    private void showParticipantFragment(){
        // Same single-overlay rule as the history fragment.
        if(getFragmentManager().getBackStackEntryCount() <= 0){
            StaticUtils.createCircleReveal(fab, null);

            // Get the current active members
            ArrayList<Participant> participants = mState.getParticipants();

            // Get the correct fragment to Add/Remove teams
            AbstractMultiSelectListFragment participantListFragment;
            if(mState.isTeamGame()){
                participantListFragment = new TeamListFragment();
            }else{
                participantListFragment = new PlayerListFragment();
            }
            participantListFragment.setSelectMode(AbstractAnimatedImageCheckAdapter.SelectMode.MODE_NO_CLICK);

            // Set the selected items
            long[] selectedIds = new long[participants.size()];
            for(int i=0; i<participants.size(); i++){
                selectedIds[i] = participants.get(i).getId();
            }
            participantListFragment.setInitialSelected(selectedIds);

            FragmentManager fManager = getFragmentManager();
            fManager.beginTransaction()
                    .addToBackStack(null)
                    .setCustomAnimations(R.animator.enter_from_bottom, R.animator.exit_to_bottom,
                            R.animator.enter_from_bottom, R.animator.exit_to_bottom)
                    .add(R.id.scorecardContainer, participantListFragment, TAG_PARTICIPANT_LIST)
                    .commit();


            actionPanelContainer.setVisibility(View.GONE);

            // If this device is in landscape, split the view
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                scorecardContainer.setOrientation(LinearLayout.VERTICAL);
            }

            // Edge case, may already be in selectionMode if another fragment is open
            if(mActionMode == null){
                mActionMode = startActionMode(mActionModeCB);
            }
            setParticipantActionModeTitle(mState.getParticipantCount());
        }
    }

    // Retrieves the updated participant selection from the fragment and
    // updates the scorecard accordingly
    public void updateParticipantsFromFragment(){
        AbstractMultiSelectListFragment participantListFragment = (AbstractMultiSelectListFragment)
                getFragmentManager().findFragmentByTag(TAG_PARTICIPANT_LIST);

        if(participantListFragment != null){
            long[] newSelected = participantListFragment.getSelectedItemIDs();

            // An empty selection leaves the participants unchanged and only shows a toast.
            if(newSelected.length == 0){
                Toast.makeText(this, R.string.error_not_enough_participants, Toast.LENGTH_LONG).show();
            }else{
                // The new list follows the fragment's selection order, not the previous
                // participant order.
                ArrayList<Participant> newParticipants = new ArrayList<>(newSelected.length);

                if(mState.isTeamGame()){
                    for(long l : newSelected){
                        newParticipants.add(scorekeeper.getDaoSession().getTeamDao().load(l));
                    }
                }else{
                    for(long l : newSelected){
                        newParticipants.add(scorekeeper.getDaoSession().getPlayerDao().load(l));
                    }
                }

                // Reset the scorecard with the new participant selection
                mState.updateParticipants(newParticipants);

                summaryPanelFragment.updateParticipants();
                actionPanelFragment.updateActiveParticipant();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes the drawer first. A game still in progress asks whether to end or just
        // close, and only a completed game leaves directly.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else if(!mState.isComplete()){
            // Prompt user to end or exit the game
            promptEndOrExit();
        } else {
            super.onBackPressed();
        }
    }

    // Listens for navigation item selections
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch(id){
            case R.id.nav_dice_roller:
                startActivity(new Intent(this, DiceRollerActivity.class));
                break;
            case R.id.nav_timer:
                startActivity(new Intent(this, TimerActivity.class));
                break;
            case R.id.nav_share:
                // Share the scorekeeper
                IntentUtils.fireShareIntent(this);
                break;
            case R.id.nav_rate_and_review:
                // Link to store app page
                IntentUtils.fireStoreIntent(this);
                break;
            case R.id.nav_email_developers:
                // Fire an intent to contact the developers
                IntentUtils.fireEmailIntent(this, null);
                break;
            case R.id.nav_editParticipants:
                showParticipantFragment();
                break;
            case R.id.nav_history:
                showHistoryFragment(false);
                break;
            case R.id.nav_comments:
                // Show a dialog asking for comments on this scorecard
                openScorecardComments();
                break;
            case R.id.nav_reset:
                // Reset the scoreboard
                resetScorecard();
                break;
            case R.id.nav_finish:
                finishGame();
                break;
            case R.id.nav_exit:
                // Exit directly to the scorekeeper
                finish();
                break;
        }

        // The drawer is closed after every item, including the ones that start activities or
        // finish this one.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    private void resetScorecard(){
        mState.resetScorecard();
        // Re-arms the auto-end prompt, which scoreAction shows once per game.
        suppressAutoEnd = false;
        summaryPanelFragment.updateParticipants();
        actionPanelFragment.updateActiveParticipant();
        // finishGame disabled the score controls; a reset game needs them back.
        actionPanelFragment.enableScoreControls();
    }

    private void openScorecardComments(){
        DialogEditTextFragment dialog = DialogEditTextFragment.newInstance(getString(R.string.scorecard_comments),
                null, mState.getComments(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        dialog.setListener(new DialogEditTextFragment.OnValueChangeListener() {
            @Override
            public void onValueChange(String newValue) {
                mState.setComments(newValue);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void scoreAction(int value) {
        // Adjust the score and keep the historical value
        final int newScore = mState.submitScore(value);

        // A null ending score means the game has no target and never prompts to finish.
        Integer endingScore = mState.getEndingScore();
        // Once the prompt has been shown it stays off until a reset, even if another participant
        // reaches the target.
        if(!suppressAutoEnd){
            // Check if we auto finish the game
            if(endingScore != null){
                // In a reversed game scores count toward the target from above. With a target of
                // 0, a new score of 0 or -5 prompts; with a normal target of 100, any score from
                // 100 up prompts.
                if(mState.isReversed()){
                    if(newScore <= endingScore){
                        promptAutoFinish(mState.getActiveParticipant());
                    }
                }else{
                    if(newScore >= endingScore){
                        promptAutoFinish(mState.getActiveParticipant());
                    }
                }
            }
        }

        // The panels are refreshed whether or not a prompt was shown.
        summaryPanelFragment.updateParticipants();
        actionPanelFragment.updateParticipantScore();
    }

    // Prompts the user asking if they want to autofinish
    private void promptAutoFinish(Participant participant){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.scorecard_auto_end);
        dialogBuilder.setMessage(participant.getName() + " " + getString(R.string.scorecard_auto_end_msg));
        // Keep playing only closes the dialog; the prompt stays suppressed.
        dialogBuilder.setNegativeButton(R.string.action_keep_playing, null);
        dialogBuilder.setPositiveButton(R.string.action_end_game, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishGame();
            }
        });
        dialogBuilder.show();

        // Prevent flooding the user with the same prompt
        suppressAutoEnd = true;
    }

    // Prompts the user to see if they want to end the game or close the file
    private void promptEndOrExit(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.scorecard_exiting);
        dialogBuilder.setMessage(R.string.scorecard_exiting_msg);
        dialogBuilder.setNegativeButton(R.string.action_close_scorecard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.setPositiveButton(R.string.action_end_game, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishGame();
            }
        });
        dialogBuilder.show();
    }

    private void finishGame(){
        // The winner dialog is shown on every call, but stats are recorded only when this call
        // ended a running game, so finishing twice never counts a result twice.
        boolean wasRunning = mState.finishGame();
        actionPanelFragment.disableScoreControls();

        showWinnerDialog();

        // Only save the result if we actually played
        if(wasRunning){
            saveParticipantStats();
        }
    }

    // Updates and saves a participant's stats
    private void saveParticipantStats(){
        // Update the participants stats
        Participant p;
        // Participants are taken in rank order, and a position of 1 means first place. Tied
        // leaders are therefore contiguous at the top of the ranking.
        Participant winner = mState.getRankedParticipant(0);

        // Special case: 1 participant, only set a win on them
        if(mState.getParticipantCount() == 1){
            winner.addWin();
        }else{
            // See if this scorecard ended in a tie (get the second place player)
            // Assume a tie if they are in 1st
            Participant secondPlace = mState.getRankedParticipant(1);
            // Only if they aren't in second place, we have a winner
            if(mState.getParticipantPosition(secondPlace) != 1){
                winner.addWin();
                secondPlace.addLoss();

                // Add losses to every player after the winner
                for(int i=2; i<mState.getParticipantCount(); i++){
                    p = mState.getRankedParticipant(i);
                    p.addLoss();
                }
            }else{
                // We have a tie.
                // Single or three way tie?
                winner.addTie();
                secondPlace.addTie();

                for(int i=2; i<mState.getParticipantCount(); i++){
                    // Are they in first?
                    p = mState.getRankedParticipant(i);
                    if(mState.getParticipantPosition(p) == 1){
                        p.addTie();
                    }else{
                        p.addLoss();

                        // Add losses to the rest of the participants
                        for(int j=i+1; j<mState.getParticipantCount(); j++){
                            p = mState.getRankedParticipant(j);
                            p.addLoss();
                        }

                        // We can break out of this loop now
                        break;
                    }
                }
            }
        }

        // Update each participant
        final Date now = new Date();
        // Every participant is written back with the same timestamp. The cast follows the game
        // type, so a team game holds only Team objects.
        for(int i=0; i<mState.getParticipantCount(); i++){
            p = mState.getRankedParticipant(i);
            p.setLastActivity(now);
            if(mState.isTeamGame()){
                scorekeeper.getDaoSession().getTeamDao().update((Team) p);
            }else{
                scorekeeper.getDaoSession().getPlayerDao().update((Player) p);
            }
        }
    }


    // Opens scoreCard history modal
    @Override
    public void openPlayerHistory() {
        showHistoryFragment(true);
    }

    @Override
    public void openPlayerComments() {
        // Captured when the dialog opens, so the comment goes to this participant even if the
        // active one changes before it is saved.
        final Participant p = mState.getActiveParticipant();

        DialogEditTextFragment dialog = DialogEditTextFragment.newInstance(getString(R.string.scorecard_comments) + ": " + p.getName(),
                null, mState.getParticipantComments(p), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        dialog.setListener(new DialogEditTextFragment.OnValueChangeListener() {
            @Override
            public void onValueChange(String newValue) {
                mState.setParticipantComments(p, newValue);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void setScoreBtnValue(int index, int value) {
        mState.setScoreButtonValue(index, value);
    }

    @Override
    public void setCustomDecreaseValue(Integer value) {
        mState.setCustomDecreaseValue(value);
    }

    @Override
    public void setCustomIncreaseValue(Integer value) {
        mState.setCustomIncreaseValue(value);
    }

    @Override
    public void selectParticipant(int participantIndex) {
        // The index is a position in the scorecard's participant list.
        mState.setActiveParticipant(participantIndex);
        summaryPanelFragment.updateParticipants();
        actionPanelFragment.updateActiveParticipant();
    }

    // Nothing happens when a participant is clicked
    @Override
    public void onItemClicked(AbstractMultiSelectListFragment fragment, long entityId) {
        // Empty implementation
    }

    @Override
    public void onSelectionToggle(AbstractMultiSelectListFragment fragment, int selectedItemCount) {
        // The title follows the fragment's live selection count.
        setParticipantActionModeTitle(fragment.getSelectedItemCount());
    }

    @Override
    public ScorecardView getScorecardView() {
        // Fragments read the scorecard through the ScorecardView type.
        return mState;
    }

    @Override
    public void winnerDialogReset() {
        // Reset first, then close the dialog, so the reset game is visible as it closes.
        resetScorecard();

        // Dismiss this dialog
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_WINNER_DIALOG);
        dialog.dismiss();
    }

    @Override
    public void winnerDialogShare() {
        Intent share = new Intent(Intent.ACTION_SEND);
        try{
            // Take a screenshot of the dialog
            DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_WINNER_DIALOG);

            // The screenshot is taken of the dialog's own view. The buttons are hidden and the
            // promotional view shown only while capturing, then switched back.
            View view = dialog.getDialog().findViewById(R.id.dialogView);
            View buttonContainer = view.findViewById(R.id.buttonContainer);
            View promotional = view.findViewById(R.id.promotional);

            // Hide the button container
            buttonContainer.setVisibility(LinearLayout.GONE);
            promotional.setVisibility(LinearLayout.VISIBLE);

            // With the drawing cache enabled, getDrawingCache() returns the view as currently
            // drawn, including the visibility changes just made.
            view.setDrawingCacheEnabled(true);
            Bitmap b = view.getDrawingCache();

            // Save the bitmap to storage
            File tmpImage = scorekeeper.getTemporaryShareImageFile("png");
            // PNG is lossless, so Bitmap.compress ignores the quality value of 95 here.
            FileOutputStream imageStream = new FileOutputStream(tmpImage);
            b.compress(Bitmap.CompressFormat.PNG, 95, imageStream);
            imageStream.close();

            // Revert the visibility changes
            buttonContainer.setVisibility(LinearLayout.VISIBLE);
            promotional.setVisibility(View.INVISIBLE);

            // Open the share intent
            share.setType("image/png");
            // The chooser below is started even if the image could not be written; the intent then
            // carries no type or stream.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpImage));

        }catch(IOException e){
            e.printStackTrace();
        }

        // Open the share dialog
        startActivity(Intent.createChooser(share, getString(R.string.action_share_results)));
    }

    @Override
    public void deleteHistoryItem(final Scorecard.ScoreHistoryItem item) {
        // Use the confirm modal
        DialogConfirmDeleteFragment confirmDeleteFragment = DialogConfirmDeleteFragment
                .newInstance(getString(R.string.scorecard_score_history));
        confirmDeleteFragment.setListener(new DialogConfirmDeleteFragment.ConfirmDeleteListener() {
            @Override
            public void deleteConfirmed() {
                // Remove the item
                mState.deleteHistoryItem(item);

                // Find the history fragment (assuming it's visible)
                // and update it
                ScorecardHistoryFragment historyFragment = (ScorecardHistoryFragment)
                        getFragmentManager().findFragmentByTag(TAG_SCORE_HISTORY);
                historyFragment.removeItem(item);

                // Update the UI
                summaryPanelFragment.updateParticipants();
                actionPanelFragment.updateParticipantScore();
            }
        });
        confirmDeleteFragment.show(getFragmentManager(), null);
    }
}
