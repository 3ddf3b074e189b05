/*
 * Shows a dialog that offers a web search for a game's rules. The game name travels in the
 * arguments set by newInstance, and the search button sends an ACTION_WEB_SEARCH intent with the
 * query; cancel only dismisses the dialog.
 */
package com.peltelin.scorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.peltelin.scorekeeper.R;

public class DialogMissingRulesFragment extends DialogFragment {
	private static final String ARGS_GAMENAME_KEY = "gameName";

	// Return a new instance of this class
	public static DialogMissingRulesFragment newInstance(String gameName) {
		// Set text args
		Bundle args = new Bundle();
		args.putString(ARGS_GAMENAME_KEY, gameName);

		DialogMissingRulesFragment fragment = new DialogMissingRulesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/*DialogFragment methods*/

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built once and captured by the click listener. A missing or null name falls back to "",
		// which leaves the query as a space followed by the rules text.
		final String query = getArguments().getString(ARGS_GAMENAME_KEY, "") + " " + getString(R.string.gametype_rules);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.gametype_rules_search))
		.setMessage(R.string.gametype_rules_search_msg)
		.setPositiveButton(R.string.action_search, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
				// Launched in a new task, with the query passed under SearchManager.QUERY to
				// whichever app handles web search.
				search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				search.putExtra(SearchManager.QUERY, query);
				startActivity(search);
			}
		})
		.setNegativeButton(android.R.string.cancel, null);

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
