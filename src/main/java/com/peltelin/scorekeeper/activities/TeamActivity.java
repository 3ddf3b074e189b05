/*
 * Lets the user edit one team and choose its members, with a team configuration fragment always
 * shown and a player list fragment that slides in over it while members are chosen. When the team
 * fragment calls openMemberList, the team's current member rows become the list's initial
 * selection, a floating add button fades in and an action mode opens whose title counts the
 * selection. Closing that action mode pops the list off the back stack. The back-stack listener
 * then passes the selected player ids to the team fragment and drops the list reference, so
 * playerListFragment is non-null only while the list is showing.
 */
package com.peltelin.scorekeeper.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.adapters.AbstractAnimatedImageCheckAdapter;
import com.peltelin.scorekeeper.fragments.AbstractMultiSelectListFragment;
import com.peltelin.scorekeeper.fragments.PlayerListFragment;
import com.peltelin.scorekeeper.fragments.TeamConfigFragment;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.peltelin.scorekeeper.models.PlayerDao;
import com.peltelin.scorekeeper.models.TeamMember;
import com.peltelin.scorekeeper.models.TeamMemberDao;
import com.github.clans.fab.FloatingActionButton;

import java.util.List;

public class TeamActivity extends Activity implements TeamConfigFragment.MemberListOpenListener,
        AbstractMultiSelectListFragment.OnListFragmentInteractionListener {

    public static final String INTENT_TEAM_ID_KEY = "id";
    public static final String INTENT_IS_NEW = "isNew";
    /**
     * Tag under which the member list is added, so onCreate can find a list the FragmentManager
     * re-added after the activity was recreated.
     */
    private static String PLAYER_LIST_FRAGMENT_TAG = "playerListFrag";
    private PlayerListFragment playerListFragment;
    private TeamConfigFragment teamFragment;
    private TeamMemberDao teamMemberDao;
    private PlayerDao playerDao;
    /**
     * Non-null only while the member selection action mode is open; onDestroyActionMode sets it
     * back to null.
     */
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCB;
    private FloatingActionButton myFab;
    private ModelUtils modelUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is overridden only for a new team; otherwise the layout's own toolbar title
        // stays.
        if (getIntent().getBooleanExtra(INTENT_IS_NEW, false)) {
            toolbar.setTitle(getString(R.string.team_new));
        }
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final Scorekeeper app = (Scorekeeper) getApplication();
        teamFragment = (TeamConfigFragment) getFragmentManager()
                .findFragmentById(R.id.fragment);
        playerListFragment = (PlayerListFragment) getFragmentManager()
                .findFragmentByTag(PLAYER_LIST_FRAGMENT_TAG);
        teamMemberDao = app.getDaoSession().getTeamMemberDao();
        playerDao = app.getDaoSession().getPlayerDao();
        modelUtils = new ModelUtils(this, app.getDaoSession());
        initFab();

        initializeActionModeCallback();
        // A re-found member list gets its action mode back, since closing that mode is what pops
        // the list.
        if (playerListFragment != null) mActionMode = startActionMode(mActionModeCB);

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                //This calls after the fragment transaction is finished
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    // Runs once the list has been removed; its selection must be handed to the
                    // team fragment before the reference is cleared.
                    hideFab();
                    teamFragment.setTeamMembers(playerListFragment.getSelectedItemIDs());
                    playerListFragment = null;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        //Here we check to see if any players in the members list have
        //been deleted and should no longer be selected
        if (playerListFragment != null && playerListFragment.getSelectedItemCount() > 0) {
            // The count is taken before pruning so the title is rewritten only if something was
            // actually removed.
            int oldCount = playerListFragment.getSelectedItemCount();
            for (long id : playerListFragment.getSelectedItemIDs()) {
                // A selected id with no matching player row is toggled off. Example: with {4, 7}
                // selected and player 7 gone, the count drops from 2 to 1 and the title becomes "1
                // " plus the member string.
                if (playerDao.queryBuilder()
                        .where(PlayerDao.Properties.Id.eq(id))
                        .count() == 0) {
                    playerListFragment.toggleSelectedEntity(id);
                }
            }
            int newCount = playerListFragment.getSelectedItemCount();
            if (newCount < oldCount) setActionModeTitle(newCount);
        }
        // The superclass call comes after pruning, so the selection is already consistent when the
        // rest of start-up runs.
        super.onStart();
    }

    private void initFab() {
        myFab = (FloatingActionButton) findViewById(R.id.addButton);
        // This check runs only when assertions are enabled; otherwise a missing button fails at
        // the next line.
        assert (myFab != null);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player row is created first, so PlayerActivity receives an id that already
                // exists, along with the new flag.
                long newPlayerId = modelUtils.newPlayer();
                Intent addIntent = new Intent(TeamActivity.this, PlayerActivity.class);
                addIntent.putExtra("id", newPlayerId);
                addIntent.putExtra(INTENT_IS_NEW, true);
                startActivity(addIntent);
            }
        });
    }

    private void showFab() {
        // The button is made visible before the fade starts, so the alpha animation can be seen.
        myFab.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(myFab, "alpha", 0f, 1f).start();
    }

    private void hideFab() {
        // Fades the button out, and only when the fade ends sets it to GONE so it takes no space
        // and gets no clicks.
        ObjectAnimator animator = ObjectAnimator.ofFloat(myFab, "alpha", 1f, 0f);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                myFab.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void openMemberList(long teamId) {
        // Opens the list only when the back stack is empty, so a second call while the list is
        // showing adds nothing.
        if (getFragmentManager().getBackStackEntryCount() <= 0) {
            List<TeamMember> memberList = teamMemberDao.queryBuilder()
                    .where(TeamMemberDao.Properties.TeamId.eq(teamId))
                    .list();
            playerListFragment = new PlayerListFragment();
            playerListFragment.setSelectMode(AbstractAnimatedImageCheckAdapter.SelectMode.MODE_NO_CLICK);
            // The initial selection is the player id of each of the team's member rows. Example:
            // rows for players 3 and 9 give {3, 9} and the title "2 " plus the plural member
            // string.
            long[] selectedIds = new long[memberList.size()];
            for (int i = 0; i < memberList.size(); i++) {
                selectedIds[i] = memberList.get(i).getPlayerId();
            }
            playerListFragment.setInitialSelected(selectedIds);
            showFab();
            FragmentManager fManager = getFragmentManager();
            // Putting the add on the back stack lets Back or popBackStackImmediate remove the list
            // and fire the listener. The same slide animations are used when it is popped.
            fManager.beginTransaction()
                    .addToBackStack(null)
                    .setCustomAnimations(R.animator.enter_from_bottom, R.animator.exit_to_bottom,
                            R.animator.enter_from_bottom, R.animator.exit_to_bottom)
                    .add(R.id.fragmentContainer, playerListFragment, PLAYER_LIST_FRAGMENT_TAG)
                    .commit();
            // An action mode that is already open, as in the re-found case, is reused rather than
            // started twice.
            if (mActionMode == null) mActionMode = startActionMode(mActionModeCB);
            setActionModeTitle(memberList.size());
        }
    }

    /**
     * Zero selected shows the missing-members string, one shows "1 " plus the singular, and any
     * other count shows the count plus the plural. Does nothing when no action mode is open.
     */
    private void setActionModeTitle(int selectedItemCount) {
        if (mActionMode != null) {
            if (selectedItemCount == 0) {
                mActionMode.setTitle(getString(R.string.team_members_missing));
            } else if (selectedItemCount == 1) {
                mActionMode.setTitle("1 " + getString(R.string.team_member));
            } else {
                mActionMode.setTitle(selectedItemCount + " " + getString(R.string.team_members));
            }
        }
    }

    private void initializeActionModeCallback() {
        mActionModeCB = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.empty_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode, however it ends, pops the member list right away, which
                // triggers the back-stack listener that saves the selection.
                getFragmentManager().popBackStackImmediate();
                mActionMode = null;
            }
        };
    }

    @Override
    public void onItemClicked(AbstractMultiSelectListFragment fragment, long entityId) {
        // Opens an existing player for editing, so the new-player flag is not set.
        Intent editIntent = new Intent(this, PlayerActivity.class);
        editIntent.putExtra("id", entityId);
        startActivity(editIntent);
    }

    @Override
    public void onSelectionToggle(AbstractMultiSelectListFragment fragment, int selectedItemCount) {
        // The title follows every selection change in the member list.
        setActionModeTitle(selectedItemCount);
    }
}
