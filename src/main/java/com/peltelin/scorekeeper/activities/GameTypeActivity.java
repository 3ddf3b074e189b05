/*
 * Editor screen for one game type that sets up the toolbar and uses the alternate new-game-type
 * title when the launching intent marks it as new.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;

public class GameTypeActivity extends Activity
{
    public static final String INTENT_IS_NEW = "isNew";
    public static final String INTENT_GAMETYPE_ID_KEY = "id";

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gametype);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Without the flag, the extra defaults to false and the layout's own toolbar title is
		// kept.
		if (getIntent().getBooleanExtra(INTENT_IS_NEW, false))
		    toolbar.setTitle(getString(R.string.gametype_new));

        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
