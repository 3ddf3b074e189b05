/*
 * Tests how scorecards are saved as files in the app's private "scorecards" directory, each with a
 * SavedScorecard database row. It also tests how the main screen lists, reopens, finishes and
 * deletes them. Games are started through ScorecardActivityTest.open and written when their screen
 * pauses or is destroyed. The file and saved helpers find the file and the row by the scorecard's
 * file name. Further cases cover a game whose participants were all deleted, the cap on kept
 * completed games, a game grown too large to save, and an empty file.
 */
package com.peltelin.scorekeeper.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltelin.scorekeeper.Games;
import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.DaoSession;
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.SavedScorecard;
import com.peltelin.scorekeeper.models.SavedScorecardDao;
import com.peltelin.scorekeeper.models.Scorecard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static com.peltelin.scorekeeper.Games.player;
import static com.peltelin.scorekeeper.UserActions.column;
import static com.peltelin.scorekeeper.UserActions.follow;
import static com.peltelin.scorekeeper.UserActions.idle;
import static com.peltelin.scorekeeper.UserActions.press;
import static com.peltelin.scorekeeper.UserActions.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesTest {
    private final Scorekeeper app = Games.app();
    private final DaoSession session = app.getDaoSession();

    /**
     * getDir creates the private directory if it is missing, and the file's name is the
     * scorecard's file name.
     */
    private File file(String name) {
        return new File(app.getDir("scorecards", Context.MODE_PRIVATE), name);
    }

    /**
     * unique() gives null when no row matches, which is what the deletion checks expect.
     */
    private SavedScorecard saved(String fileName) {
        return session.getSavedScorecardDao().queryBuilder()
                .where(SavedScorecardDao.Properties.FileName.eq(fileName)).unique();
    }

    @Test
    public void leavingSavesAndTheMainScreenReopens() {
        Player ann = player("Ann");
        // Ann is first, so the +5 tap below is scored to her.
        ActivityController<ScorecardActivity> screen = ScorecardActivityTest.open(0, 20, ann, player("Bob"));
        screen.get().findViewById(R.id.scoreBtn4).performClick();
        Scorecard game = app.getScorecard();
        // The comment is set on the model after the tap, and it still has to come back after the
        // save and reload.
        game.setComments("rematch on Friday");
        String fileName = game.getFileName();
        screen.pause().stop().destroy();
        assertTrue(file(fileName).exists());
        // The game is not finished yet, so its row is stored as not completed.
        assertFalse(saved(fileName).getCompleted());

        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        RecyclerView ongoing = main.findViewById(R.id.ongoingRecycler);
        assertEquals(Arrays.asList("To 20"), column(ongoing, R.id.gameTitle));
        assertEquals(Arrays.asList("2 players"), column(ongoing, R.id.participantCount));
        assertEquals(Arrays.asList("1 turn"), column(ongoing, R.id.turnCount));
        // The shown date is today's date in yyyy-MM-dd form.
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd").format(new Date())), column(ongoing, R.id.gameDate));

        // The main screen is stopped before it opens the scorecard so it can be restarted on
        // return, as real navigation would do.
        mainScreen.pause().stop();
        row(ongoing, 0).findViewById(R.id.scorecard).performClick();
        ActivityController<ScorecardActivity> reopened = follow(main, ScorecardActivity.class);
        Scorecard again = app.getScorecard();
        // After reloading, Ann still has 5 points from one turn, along with the comment, so all
        // three survived the save.
        assertEquals(5, again.getParticipantScore(ann));
        assertEquals(1, again.getAllHistory().size());
        assertEquals("rematch on Friday", again.getComments());
        assertEquals("Ann", ((TextView) reopened.get().findViewById(R.id.partName)).getText().toString());

        // Finishing from the drawer moves the game to the completed list, which the main screen
        // shows once it is resumed.
        ScorecardActivityTest.nav(reopened.get(), R.id.nav_finish);
        reopened.pause().stop().destroy();
        mainScreen.restart().resume();
        idle();
        RecyclerView completed = main.findViewById(R.id.completedRecycler);
        assertEquals(Arrays.asList("To 20"), column(completed, R.id.gameTitle));
        assertEquals(Arrays.asList("No ongoing games"), column(ongoing, R.id.message));

        // Deleting from the completed list removes both the database row and the file.
        row(completed, 0).findViewById(R.id.deleteBtn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(saved(fileName));
        assertFalse(file(fileName).exists());
        assertEquals(Arrays.asList("No completed games"), column(completed, R.id.message));
    }

    @Test
    public void aScorecardWithoutParticipantsIsOfferedForDeletion() {
        Player ann = player("Ann");
        ActivityController<ScorecardActivity> screen = ScorecardActivityTest.open(0, null, ann);
        String fileName = app.getScorecard().getFileName();
        screen.pause().stop().destroy();
        // Ann was the only participant, so after her player is deleted the saved game lists "0
        // players". Opening it offers deletion, and that is confirmed.
        app.getModelUtils().deletePlayer(ann);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView ongoing = main.findViewById(R.id.ongoingRecycler);
        assertEquals(Arrays.asList("0 players"), column(ongoing, R.id.participantCount));
        row(ongoing, 0).findViewById(R.id.scorecard).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(saved(fileName));
        assertEquals(Arrays.asList("No ongoing games"), column(ongoing, R.id.message));
    }

    @Test
    public void onlyTheNewestCompletedGamesAreKept() {
        // The loop runs keep + 1 times. For example, with keep = 3 it finishes P0 to P3 and
        // records P0's file as the oldest, which is the one that should be dropped.
        int keep = app.getResources().getInteger(R.integer.complete_scorecard_save_count);
        String oldest = null;
        for (int i = 0; i <= keep; i++) {
            ActivityController<ScorecardActivity> screen = ScorecardActivityTest.open(0, null, player("P" + i));
            app.getScorecard().finishGame();
            if (oldest == null) {
                oldest = app.getScorecard().getFileName();
            }
            screen.pause().stop().destroy();
        }
        // The extra game is pruned when the main screen is set up, removing both the row and the
        // file.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(keep, session.getSavedScorecardDao().count());
        assertNull(saved(oldest));
        assertFalse(file(oldest).exists());
    }

    @Test
    public void aGameTooLongToSaveKeepsItsLastSave() throws Exception {
        ActivityController<ScorecardActivity> screen = ScorecardActivityTest.open(0, null, player("Ann"));
        String fileName = app.getScorecard().getFileName();
        // Pausing right away writes a first save that has no score submissions.
        screen.pause().resume();
        View plusOne = screen.get().findViewById(R.id.scoreBtn3);
        // Each tap adds a +1 turn until the JSON is longer than 65535 characters. The final pause
        // then cannot write it, so the file still holds the first save with 0 submissions.
        while (app.getScorecard().toJSON().length() <= 65535) {
            plusOne.performClick();
        }
        screen.pause();
        assertEquals(0, app.loadScorecard(fileName).getScoreSubmissionCount());
    }

    @Test
    public void anUnreadableSavedGameIsListedAsSuch() throws Exception {
        ActivityController<ScorecardActivity> screen = ScorecardActivityTest.open(0, null, player("Ann"));
        String fileName = app.getScorecard().getFileName();
        screen.pause().stop().destroy();
        // Opening a FileOutputStream truncates the file to zero bytes, so it can no longer be
        // parsed, and its row shows the error text as its title.
        new FileOutputStream(file(fileName)).close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("The scorecard could not be loaded"),
                column((RecyclerView) main.findViewById(R.id.ongoingRecycler), R.id.gameTitle));
    }
}
