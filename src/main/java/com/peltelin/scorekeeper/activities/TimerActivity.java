package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;

/**
 * Game timer screen. The countdown itself lives in GameTimerService, which TimerFragment binds.
 */
public class TimerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Both drawers open the timer, so up goes back to whichever screen opened it.
     */
    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
