/*
 * Lists teams and manages their multi-selection, deletion and creation. The first selected team
 * starts an action mode with delete actions and a count in its title, and deselecting the last
 * team finishes it. Delete asks for confirmation first; on confirm the selected teams are deleted,
 * the list is refreshed and the mode is finished, and finishing clears the selection. The floating
 * button creates a team and opens TeamActivity as a new team, while clicking a team opens it for
 * editing.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.fragments.AbstractMultiSelectListFragment;
import com.peltelin.scorekeeper.fragments.DialogConfirmDeleteFragment;
import com.peltelin.scorekeeper.fragments.TeamListFragment;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.github.clans.fab.FloatingActionButton;

public class TeamListActivity extends Activity implements AbstractMultiSelectListFragment.OnListFragmentInteractionListener {

    private TeamListFragment mTeamListFragment;
    /**
     * Non-null only while at least one team is selected.
     */
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCB;
    private ModelUtils modelUtils;
    private Scorekeeper app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Scorekeeper) getApplication();
        modelUtils = new ModelUtils(this, app.getDaoSession());
        setContentView(R.layout.activity_team_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initializeFAB();
        initializeActionModeCallback();
        // The fragment is looked up after the callbacks are built; that order works because the
        // callbacks use it only when they run.
        mTeamListFragment = (TeamListFragment) getFragmentManager()
                .findFragmentById(R.id.fragment);
    }

    private void initializeActionModeCallback() {
        mActionModeCB = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                mode.getMenuInflater().inflate(R.menu.delete_actions, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The dialog reuses the action mode title, for example "3 " plus the plural team
                // string, to say what will be deleted.
                DialogConfirmDeleteFragment confirm = DialogConfirmDeleteFragment
                        .newInstance((String) mActionMode.getTitle());
                confirm.setListener(new DialogConfirmDeleteFragment.ConfirmDeleteListener() {
                    @Override
                    public void deleteConfirmed() {
                        // Deletes, refreshes, then finishes the mode. Finishing runs
                        // onDestroyActionMode, which clears the now-stale selection.
                        modelUtils.deleteTeams(mTeamListFragment.getSelectedItemIDs());
                        mTeamListFragment.refreshDataset();
                        mActionMode.finish();
                    }
                });
                confirm.show(getFragmentManager(), "DialogConfirmDeleteFragment");
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Every way the mode ends clears the selection: confirmed delete, user dismissal,
                // or deselecting the last team.
                mTeamListFragment.clearSelectedEntities();
                mActionMode = null;
            }
        };
    }

    private void initializeFAB() {
        FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.addButton);
        // This check runs only when assertions are enabled.
        assert (addButton != null);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The team row is created before TeamActivity starts, so it opens an existing id;
                // the new flag gives it the new-team title.
                long newTeamId = modelUtils.newTeam();
                Intent addIntent = new Intent(TeamListActivity.this, TeamActivity.class);
                addIntent.putExtra(TeamActivity.INTENT_TEAM_ID_KEY, newTeamId);
                addIntent.putExtra(TeamActivity.INTENT_IS_NEW, true);
                startActivity(addIntent);
            }
        });
    }

    /**
     * Called only from onSelectionToggle after the mode exists and with a count above zero. One
     * gives "1 " plus the singular, and more gives the count plus the plural.
     */
    private void setActionModeTitle(int selectedItemCount) {
        if (selectedItemCount == 1) {
            mActionMode.setTitle("1 " + getString(R.string.team));
        } else {
            mActionMode.setTitle(selectedItemCount + " " + getString(R.string.teams));
        }
    }

    @Override
    public void onItemClicked(AbstractMultiSelectListFragment fragment, long entityId) {
        Intent editIntent = new Intent(this, TeamActivity.class);
        editIntent.putExtra(TeamActivity.INTENT_TEAM_ID_KEY, entityId);
        startActivity(editIntent);
    }

    @Override
    public void onSelectionToggle(AbstractMultiSelectListFragment fragment, int selectedItemCount) {
        // Going from 0 to 1 selected starts the mode, and going from 1 to 0 finishes it instead of
        // setting a title.
        if (selectedItemCount > 0) {
            if (mActionMode == null) {
                mActionMode = startActionMode(mActionModeCB);
            }
            setActionModeTitle(selectedItemCount);
        } else if (mActionMode != null) {
            mActionMode.finish();
        }
    }
}
