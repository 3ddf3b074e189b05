/*
 * Sets up the player editor screen. It inflates the layout, makes the layout's toolbar the action
 * bar with an up arrow, and retitles it for a new player.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;

/**
 * Editor screen for one player, opened with its id under "id". PlayerConfigFragment reads it.
 */
public class PlayerActivity extends Activity
{
    public static final String INTENT_IS_NEW = "isNew";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // A missing extra counts as false, so opening an existing player keeps the layout's own
        // title.
        if (getIntent().getBooleanExtra(INTENT_IS_NEW, false))
            toolbar.setTitle(getString(R.string.player_new));

        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
