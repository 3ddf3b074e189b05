/*
 * Runs the new-game flow end to end under Robolectric. Before each test, a game type ending at 20
 * is stored, along with two players who each get a team. Each test opens the new-game screen from
 * the main menu, picks the type, then picks participants, checks the review page and starts the
 * scorecard screen. The tests cover both individual and team games, and both ways the rules link
 * behaves: a web search when the type has no link, and a toast when no app can open the stored
 * link.
 */
package com.peltelin.scorekeeper.activities;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelin.scorekeeper.Games;
import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.adapters.ReorderParticipantsAdapter;
import com.peltelin.scorekeeper.models.DaoSession;
import com.peltelin.scorekeeper.models.GameType;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.peltelin.scorekeeper.models.Scorecard;
import com.peltelin.scorekeeper.models.Team;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.peltelin.scorekeeper.UserActions.answer;
import static com.peltelin.scorekeeper.UserActions.column;
import static com.peltelin.scorekeeper.UserActions.follow;
import static com.peltelin.scorekeeper.UserActions.idle;
import static com.peltelin.scorekeeper.UserActions.press;
import static com.peltelin.scorekeeper.UserActions.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewGameActivityTest {
    /**
     * The application is fetched again in each setup, and the tests reach the DAO session and the
     * current scorecard through it.
     */
    private Scorekeeper app;

    @Before
    public void makeGameTypeAndPlayers() {
        app = (Scorekeeper) RuntimeEnvironment.getApplication();
        DaoSession session = app.getDaoSession();
        ModelUtils models = app.getModelUtils();
        // ModelUtils creates the game type, and its result is loaded back as a key so that the
        // title and ending score can be set on the entity and written with update.
        GameType to20 = session.getGameTypeDao().load(models.newGameType());
        to20.setTitle("To 20");
        to20.setEndingScore(20);
        session.getGameTypeDao().update(to20);
        // Each name gets a player from Games.player and a separate team named with an "s" added,
        // so "Ann" goes with the team "Anns"; aTeamGamePicksTeams picks that team by name.
        for (String name : new String[]{"Ann", "Bob"}) {
            Games.player(name);
            Team t = session.getTeamDao().load(models.newTeam());
            t.setName(name + "s");
            session.getTeamDao().update(t);
        }
    }

    /**
     * The button decides between an individual and a team game. After choosing "To 20" in the
     * first list, idle lets the next list (players or teams) be shown before the activity is
     * returned.
     */
    private NewGameActivity startFromMenu(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        NewGameActivity newGame = follow(main, NewGameActivity.class).get();
        row(shownList(newGame), R.id.title, "To 20").performClick();
        idle();
        return newGame;
    }

    private RecyclerView shownList(NewGameActivity newGame) {
        ViewGroup container = newGame.findViewById(R.id.fragmentContainer);
        // The newest list is taken to be the last child of the fragment container, so this depends
        // on each step adding its view after the previous one.
        return (RecyclerView) container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void pickTypeAndPlayersReviewAndStart() {
        NewGameActivity newGame = startFromMenu(R.id.newGameBtn);
        View proceed = newGame.findViewById(R.id.proceedButton);
        // The proceed button is hidden until participants are picked; it appears here after Ann
        // and Bob are both chosen.
        assertEquals(View.GONE, proceed.getVisibility());
        RecyclerView players = shownList(newGame);
        row(players, R.id.name, "Ann").performClick();
        row(players, R.id.name, "Bob").performClick();
        assertEquals(View.VISIBLE, proceed.getVisibility());
        proceed.performClick();
        idle();

        TextView ending = newGame.findViewById(R.id.endingScore);
        TextView starting = newGame.findViewById(R.id.startingScore);
        assertEquals("0", starting.getText().toString());
        assertEquals("20", ending.getText().toString());
        newGame.findViewById(R.id.startingScoreContainer).performClick();
        // An 11-digit answer is beyond int range (2147483647), and the starting score stays "0",
        // so such input is rejected rather than cut down.
        answer("99999999999");
        assertEquals("0", starting.getText().toString());
        newGame.findViewById(R.id.endingScoreContainer).performClick();
        answer("99999999999");
        assertEquals("20", ending.getText().toString());
        newGame.findViewById(R.id.endingScoreContainer).performClick();
        // An empty answer clears the ending score, which is then shown as "None"; answering "20"
        // afterwards restores it, and the final check on getEndingScore expects that value.
        answer("");
        assertEquals("None", ending.getText().toString());
        newGame.findViewById(R.id.endingScoreContainer).performClick();
        answer("20");
        assertEquals("20", ending.getText().toString());

        RecyclerView order = newGame.findViewById(R.id.participantList);
        assertEquals(Arrays.asList("Ann", "Bob"), column(order, R.id.name));
        ReorderParticipantsAdapter adapter = (ReorderParticipantsAdapter) order.getAdapter();
        // Calling the drag callback's onMove directly, from position 1 to position 0, swaps the
        // rows without real touch events.
        adapter.new TouchHelperCallback(0, 0).onMove(order,
                order.findViewHolderForAdapterPosition(1), order.findViewHolderForAdapterPosition(0));
        assertEquals(Arrays.asList("Bob", "Ann"), column(order, R.id.name));

        newGame.findViewById(R.id.rulesLink).performClick();
        // This type has no stored rules link, so a dialog asks first; confirming starts a web
        // search whose query is the title followed by " rules".
        press(DialogInterface.BUTTON_POSITIVE);
        Intent search = shadowOf(newGame).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("To 20 rules", search.getStringExtra(SearchManager.QUERY));

        // Because of the reorder above, Bob is first and becomes the active participant on the
        // scorecard.
        proceed.performClick();
        ScorecardActivity scorecard = follow(newGame, ScorecardActivity.class).get();
        Scorecard game = app.getScorecard();
        assertEquals("Bob", game.getActiveParticipant().getName());
        assertEquals(Integer.valueOf(20), game.getEndingScore());
        assertEquals("Bob", ((TextView) scorecard.findViewById(R.id.partName)).getText().toString());
    }

    @Test
    public void aTeamGamePicksTeams() {
        GameType to20 = app.getDaoSession().getGameTypeDao().loadAll().get(0);
        to20.setRulesLink("http://example.org/rules");
        app.getDaoSession().getGameTypeDao().update(to20);
        // With checkActivities(true), Robolectric throws when no activity resolves an intent, so
        // opening the http link fails and the app has to fall back to its toast.
        shadowOf(app).checkActivities(true); // no browser is installed
        NewGameActivity newGame = startFromMenu(R.id.newTeamGameBtn);
        RecyclerView teams = shownList(newGame);
        // One team is enough for the proceed button to move on.
        row(teams, R.id.name, "Anns").performClick();
        View proceed = newGame.findViewById(R.id.proceedButton);
        proceed.performClick();
        idle();
        newGame.findViewById(R.id.rulesLink).performClick();
        assertEquals("No app can open the rules link", ShadowToast.getTextOfLatestToast());
        proceed.performClick();
        ScorecardActivity scorecard = follow(newGame, ScorecardActivity.class).get();
        // Clearing the toast record makes the next check see only the scorecard screen's toast,
        // not the one from the new-game screen.
        ShadowToast.reset();
        scorecard.findViewById(R.id.rulesLink).performClick();
        assertEquals("No app can open the rules link", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getScorecard().isTeamGame());
        assertEquals("Anns", app.getScorecard().getParticipant(0).getName());
    }
}
