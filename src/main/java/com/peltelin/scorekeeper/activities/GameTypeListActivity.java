/*
 * Lists game types in a multi-select fragment and manages their creation, opening and bulk
 * deletion. Tapping an item opens GameTypeActivity for its ID; the add button first creates an
 * empty game type in the database and then opens it flagged as new. Selecting items starts a
 * contextual action mode whose title shows the count, and its action asks for confirmation before
 * deleting the selected IDs and refreshing the list. The fragment reports selection changes
 * through onSelectionToggle, which starts or finishes the action mode.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.fragments.AbstractMultiSelectListFragment;
import com.peltelin.scorekeeper.fragments.DialogConfirmDeleteFragment;
import com.peltelin.scorekeeper.fragments.GameTypeListFragment;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.github.clans.fab.FloatingActionButton;

public class GameTypeListActivity extends Activity implements AbstractMultiSelectListFragment.OnListFragmentInteractionListener
{
	public final static String INTENT_GAMETYPE_ID = "id";

	/**
	 * Non-null only while the contextual bar is shown; onDestroyActionMode resets it so the next
	 * selection starts a new mode.
	 */
	private ActionMode mActionMode;
	private ActionMode.Callback mActionModeCB;
	private GameTypeListFragment gameTypeListFragment;
    private ModelUtils modelUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        Scorekeeper app = (Scorekeeper) this.getApplication();
        // A separate ModelUtils over the application's shared DAO session.
        modelUtils = new ModelUtils(this, app.getDaoSession());

		setContentView(R.layout.activity_gametype_list);
		gameTypeListFragment = (GameTypeListFragment)getFragmentManager().findFragmentById(R.id.fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);

        getActionBar().setDisplayHomeAsUpEnabled(true);

		initializeFAB();
		initializeActionModeCallback();
	}

	private void initializeActionModeCallback(){
		mActionModeCB = new ActionMode.Callback(){

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu){
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.delete_actions, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu){
				// Returning false tells the framework the menu was not changed after creation.
				return false;
			}

			// Any item in the bar leads to the delete confirmation; the dialog receives the
			// current count title, such as the text built by setActionModeTitle.
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item){
				DialogConfirmDeleteFragment confirm =
					DialogConfirmDeleteFragment.newInstance((String)mActionMode.getTitle());

				confirm.setListener(new DialogConfirmDeleteFragment.ConfirmDeleteListener()
				{
					@Override
					public void deleteConfirmed(){
						// Deletes the fragment's selected IDs, then reloads the list, then closes
						// the bar, whose destroy callback clears the selection.
						modelUtils.deleteGameTypes(gameTypeListFragment.getSelectedItemIDs());

						gameTypeListFragment.refreshDataset();
						mActionMode.finish();
					}
				});

				confirm.show(getFragmentManager(), "DialogConfirmDeleteFragment");

				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode){
				// Runs on every way the bar closes, including the back button, so the fragment's
				// selection is always dropped together with the bar.
				gameTypeListFragment.clearSelectedEntities();
				mActionMode = null;
			}
		};
	}

	/**
	 * Exactly 1 uses the singular string resource and every other count the plural one, e.g. 3
	 * gives "3 " plus the plural text.
	 */
	private void setActionModeTitle(int selectedItemCount){

	    if (selectedItemCount == 1) {
            mActionMode.setTitle("1 "+getString(R.string.gametype));
        }else{
            mActionMode.setTitle(selectedItemCount+" "+getString(R.string.gametypes));
        }
    }

	private void initializeFAB(){
		FloatingActionButton addButton = (FloatingActionButton)findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				// The row is inserted before the editor opens, so the editor always receives an
				// existing ID.
				long newGameID = modelUtils.newGameType();

                Intent addIntent = new Intent(GameTypeListActivity.this, GameTypeActivity.class);
                addIntent.putExtra(GameTypeActivity.INTENT_GAMETYPE_ID_KEY, newGameID);
                addIntent.putExtra(GameTypeActivity.INTENT_IS_NEW, true);
                startActivity(addIntent);
			}
		});
	}

	@Override
	public void onItemClicked(AbstractMultiSelectListFragment fragment, long entityId){
        Intent addIntent = new Intent(this, GameTypeActivity.class);
        addIntent.putExtra(GameTypeActivity.INTENT_GAMETYPE_ID_KEY, entityId);
        startActivity(addIntent);
	}

	@Override
	public void onSelectionToggle(AbstractMultiSelectListFragment fragment, int selectedItemCount){
		// The first selection starts the bar and later ones only update its title; a count of 0
		// finishes it, which triggers onDestroyActionMode.
		if (selectedItemCount > 0){
			if (mActionMode == null){
				mActionMode = startActionMode(mActionModeCB);
			}

			setActionModeTitle(selectedItemCount);
		}else{
			if (mActionMode != null){
				mActionMode.finish();
			}
		}
	}
}
