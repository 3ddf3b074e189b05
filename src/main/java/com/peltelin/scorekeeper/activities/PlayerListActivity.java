/*
 * Shows the stored players in a list fragment and lets the user add, open or delete them. The
 * floating button creates a player through ModelUtils and opens PlayerActivity flagged as new,
 * while tapping a row opens PlayerActivity with that row's id. Selecting rows starts a contextual
 * action mode titled with the selection count; its action asks for confirmation, deletes the
 * selected ids, refreshes the list and ends the mode, which clears the selection. The action mode
 * field is null whenever no mode is showing, and onSelectionToggle depends on that to start only
 * one mode at a time.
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
import com.peltelin.scorekeeper.fragments.PlayerListFragment;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.github.clans.fab.FloatingActionButton;

public class PlayerListActivity extends Activity
        implements AbstractMultiSelectListFragment.OnListFragmentInteractionListener {

    private ModelUtils modelUtils;
    private PlayerListFragment mPlayerListFragment;
    private ActionMode.Callback mActionModeCB;
    /**
     * Set when the mode starts and reset to null in onDestroyActionMode.
     */
    private ActionMode mActionMode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Scorekeeper app = ((Scorekeeper)getApplication());
        modelUtils = new ModelUtils(this, app.getDaoSession());
        setContentView(R.layout.activity_player_list);
        //Use the toolbar as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);

        //Pop-up back arrow in toolbar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        initializeFAB();
        initializeActionModeCallback();
        // Looked up after setContentView because the fragment comes from the layout; the delete
        // and destroy callbacks use this reference.
        mPlayerListFragment = (PlayerListFragment) getFragmentManager()
                .findFragmentById(R.id.fragment);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal;
        // When started for a result, any menu item, the up arrow included, just finishes and
        // returns to the caller.
        if(getCallingActivity() != null) {
            finish();
            retVal = true;
        }
        else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void initializeActionModeCallback() {
        mActionModeCB = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
                mode.getMenuInflater().inflate(R.menu.delete_actions, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
                // False because the menu inflated at creation needs no changes.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                // The mode's current title, such as "3 " plus the plural player string, is handed
                // to the dialog; any action item leads here since the item is not checked.
                final DialogConfirmDeleteFragment confirm = DialogConfirmDeleteFragment
                        .newInstance((String)mActionMode.getTitle());
                confirm.setListener(new DialogConfirmDeleteFragment.ConfirmDeleteListener() {
                    @Override
                    public void deleteConfirmed() {
                        // Nothing is deleted unless the user confirms; the refresh drops deleted
                        // rows, and finishing the mode then clears the selection through
                        // onDestroyActionMode.
                        modelUtils.deletePlayers(mPlayerListFragment.getSelectedItemIDs());
                        mPlayerListFragment.refreshDataset();
                        mActionMode.finish();
                    }
                });
                confirm.show(getFragmentManager(), "DialogConfirmDeleteFragment");
                return true;
            }

            @Override
            public void onDestroyActionMode(final ActionMode mode) {
                // Runs however the mode ends, whether by delete, back or deselecting the last row,
                // so the fragment's selection and the mode field stay in step.
                mPlayerListFragment.clearSelectedEntities();
                mActionMode = null;
            }
        };
    }

    private void initializeFAB() {
        final FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.addButton);
        assert(addButton != null);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The player is stored before the editor opens, so its id can be passed under "id"
                // together with the new-player flag.
                final long newPlayerId = modelUtils.newPlayer();
                final Intent addIntent = new Intent(PlayerListActivity.this, PlayerActivity.class);
                addIntent.putExtra("id", newPlayerId);
                addIntent.putExtra(PlayerActivity.INTENT_IS_NEW, true);
                PlayerListActivity.this.startActivity(addIntent);
            }
        });
    }

    private void setActionModeTitle(final int selectedItemCount) {
        // For example, a count of 1 gives "1 " plus the singular string, and 4 gives "4 " plus the
        // plural string.
        if(selectedItemCount == 1) {
            mActionMode.setTitle("1 " + getString(R.string.player));
        }
        else {
            mActionMode.setTitle(selectedItemCount + " "
                    + getString(R.string.players));
        }
    }

    @Override
    public void onItemClicked(final AbstractMultiSelectListFragment fragment,
            final long entityId) {
        final Intent editIntent = new Intent(PlayerListActivity.this, PlayerActivity.class);
        editIntent.putExtra("id", entityId);
        PlayerListActivity.this.startActivity(editIntent);
    }

    @Override
    public void onSelectionToggle(final AbstractMultiSelectListFragment fragment,
            final int selectedItemCount) {
        // A positive count starts the mode if needed and updates its title; a count of zero ends
        // it, and the destroy callback nulls the field.
        if(selectedItemCount > 0 ) {
            if(mActionMode == null) {
                mActionMode = startActionMode(mActionModeCB);
            }
            setActionModeTitle(selectedItemCount);
        }
        else {
            if(mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

}
