/*
 * Shows saved scorecards in two lists, ongoing and completed, each ordered by most recent activity
 * first, and is the place to open, delete or start games. Selecting a scorecard first checks that
 * it has participants. It then stores the scorecard on the application object and opens
 * ScorecardActivity with the scorecard's file name. onStart clears that stored scorecard and
 * rebuilds both lists, so changes made in other screens show on return. The drawer and the
 * floating menu start the other screens; both floating buttons open NewGameActivity, one of them
 * flagged as a team game.
 */
package com.peltelin.scorekeeper.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.adapters.ScorecardAdapter;
import com.peltelin.scorekeeper.fragments.DialogConfirmDeleteFragment;
import com.peltelin.scorekeeper.models.SavedScorecard;
import com.peltelin.scorekeeper.models.SavedScorecardDao;
import com.peltelin.scorekeeper.models.Scorecard;
import com.peltelin.scorekeeper.utilities.IntentUtils;
import com.peltelin.scorekeeper.utilities.StaticUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView ongoingRecycler;
    private RecyclerView completedRecycler;
    private Scorekeeper scorekeeper;
    private ScorecardAdapter.SelectScorecardListener selectScorecardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle means the base class restores no saved state,
        // so the screen is always built fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final View mainLayout = findViewById(R.id.main_layout);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon, and syncState sets that
        // icon to match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.action_open_nav_drawer, R.string.action_close_nav_drawer);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The application object holds the current scorecard, the database session and the
        // release-notes setting used throughout this screen.
        scorekeeper = (Scorekeeper) getApplication();

        ongoingRecycler = (RecyclerView) findViewById(R.id.ongoingRecycler);
        completedRecycler = (RecyclerView) findViewById(R.id.completedRecycler);

        assert ongoingRecycler != null;
        assert completedRecycler != null;

        ongoingRecycler.setLayoutManager(new LinearLayoutManager(this));
        completedRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Both adapters share this one listener, so ongoing and completed scorecards open and
        // delete the same way.
        selectScorecardListener = new ScorecardAdapter.SelectScorecardListener() {
            @Override
            public void selectScorecard(Scorecard scorecard) {
                if (validateScorecard(scorecard)) {
                    // The scorecard goes to the next screen through the application object, and
                    // the intent carries only its file name.
                    scorekeeper.setScorecard(scorecard);
                    Intent scorecardIntent = new Intent(MainActivity.this, ScorecardActivity.class);
                    scorecardIntent.putExtra(ScorecardActivity.INTENT_SCORECARD_KEY, scorecard.getFileName());
                    MainActivity.this.startActivity(scorecardIntent);
                }
            }

            @Override
            public void deleteScorecard(final Scorecard scorecard) {
                DialogConfirmDeleteFragment deleteFragment = DialogConfirmDeleteFragment.newInstance(getString(R.string.scorecard));
                deleteFragment.setListener(new DialogConfirmDeleteFragment.ConfirmDeleteListener() {
                    @Override
                    public void deleteConfirmed() {
                        // Deletion goes by file name through the application object, and the
                        // refresh then rebuilds both lists so the removed entry disappears.
                        scorekeeper.deleteScorecard(scorecard.getFileName());
                        refreshAdapters();

                    }
                });
                deleteFragment.show(getFragmentManager(), null);
            }
        };

        initializeFAB();

        // The notes appear each time this screen is created until the user chooses to suppress
        // them in the dialog.
        if (scorekeeper.shouldShowReleaseNotes()) {
            showReleaseNotes();
        }

        // The background is read from a raw SVG resource and scaled onto the main layout
        // asynchronously, so the UI is not held up while it loads.
        StaticUtils.asyncSetSVGScaledBackground(mainLayout, getApplicationContext().getResources().openRawResource(R.raw.background_customized));
    }

    /**
     * Overriding with an empty body skips the base class's restoring of view state; together with
     * the null passed in onCreate, the lists always come from a fresh query.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        return;
    }

    /**
     * A scorecard with zero participants is invalid. It opens the delete prompt and returns false,
     * so selectScorecard does not open it. Any participant count above zero passes.
     */
    private boolean validateScorecard(Scorecard scorecard) {
        boolean result = true;
        if (scorecard.getParticipantCount() == 0) {
            showDeleteInvalidDialog(scorecard);
            result = false;
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the shared scorecard each time this screen becomes visible means no scorecard
        // stays held as current while the list is shown.
        scorekeeper.setScorecard(null);
        refreshAdapters();
    }

    /**
     * Offers to delete an invalid scorecard. Delete removes it by file name and refreshes the
     * lists; Cancel only dismisses the dialog.
     */
    private void showDeleteInvalidDialog(final Scorecard scorecard) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_invalid_scorecard);
        builder.setMessage(R.string.error_invalid_scorecard_msg);
        builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                scorekeeper.deleteScorecard(scorecard.getFileName());
                refreshAdapters();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private void refreshAdapters() {
        // Ongoing and completed scorecards come from the same table, split on the Completed flag
        // and each sorted newest LastActivity first.
        List<SavedScorecard> activeList = scorekeeper.getDaoSession().getSavedScorecardDao().queryBuilder()
                .where(SavedScorecardDao.Properties.Completed.eq(false))
                .orderDesc(SavedScorecardDao.Properties.LastActivity)
                .list();

        List<SavedScorecard> completeList = scorekeeper.getDaoSession().getSavedScorecardDao().queryBuilder()
                .where(SavedScorecardDao.Properties.Completed.eq(true))
                .orderDesc(SavedScorecardDao.Properties.LastActivity)
                .list();

        // Delete old games
        while (completeList.size() > getResources().getInteger(R.integer.complete_scorecard_save_count)) {
            // Because the list is sorted newest first, removing from the end drops the oldest
            // completed scorecard. For example, with a limit of 10 and 12 completed scorecards,
            // the two oldest are deleted from storage and 10 are shown.
            SavedScorecard saved = completeList.remove(completeList.size() - 1);
            scorekeeper.deleteScorecard(saved.getFileName());
        }

        // New adapters are built on every refresh; the last argument tells the adapter whether it
        // is showing completed scorecards.
        ongoingRecycler.setAdapter(new ScorecardAdapter(scorekeeper, selectScorecardListener, activeList, false));
        completedRecycler.setAdapter(new ScorecardAdapter(scorekeeper, selectScorecardListener, completeList, true));
    }

    private void initializeFAB() {
        final FloatingActionMenu fam = (FloatingActionMenu) findViewById(R.id.fab);

        FloatingActionButton newGameBtn = (FloatingActionButton) findViewById(R.id.newGameBtn);
        assert newGameBtn != null;
        assert fam != null;

        newGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(MainActivity.this, NewGameActivity.class);
                // The menu is closed before the new screen starts, so it is not left expanded when
                // the user comes back.
                fam.close(true);
                MainActivity.this.startActivity(addIntent);
            }
        });

        FloatingActionButton newTeamGameBtn = (FloatingActionButton) findViewById(R.id.newTeamGameBtn);
        assert newTeamGameBtn != null;

        newTeamGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(MainActivity.this, NewGameActivity.class);
                // Only the team button sets this extra; the plain button omits it, and
                // NewGameActivity then reads the flag as false.
                addIntent.putExtra(NewGameActivity.INTENT_TEAMGAME_KEY, true);
                fam.close(true);
                MainActivity.this.startActivity(addIntent);
            }
        });
    }

    private void showReleaseNotes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.release_notes_title);
        builder.setMessage(R.string.release_notes_msg);

        // Choosing suppress stops the notes from showing again, while OK only dismisses them, so
        // they return the next time this screen is created.
        builder.setNegativeButton(R.string.action_suppress_release_notes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scorekeeper.suppressReleaseNotes();
            }
        });

        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Ids with no matching case do nothing, but the drawer still closes and true is returned
        // for every item.
        switch (id) {
            case R.id.nav_players:
                startActivity(new Intent(this, PlayerListActivity.class));
                break;

            case R.id.nav_teams:
                startActivity(new Intent(this, TeamListActivity.class));
                break;

            case R.id.nav_game_configurations:
                startActivity(new Intent(this, GameTypeListActivity.class));
                break;

            case R.id.nav_dice_roller:
                startActivity(new Intent(this, DiceRollerActivity.class));
                break;

            case R.id.nav_timer:
                startActivity(new Intent(this, TimerActivity.class));
                break;

            case R.id.nav_share:
                IntentUtils.fireShareIntent(this);
                break;

            case R.id.nav_rate_and_review:
                IntentUtils.fireStoreIntent(this);
                break;

            case R.id.nav_email_developers:
                // Null is passed as the second argument, so the email is sent with no extra
                // content from this screen.
                IntentUtils.fireEmailIntent(this, null);
                break;
            default:
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
