/*
 * Tests the scorecard screen: preset and custom scoring, standings with place colours, comments,
 * and prompting at the ending score. It also checks the win, tie and loss counts stored on each
 * player, deleting history, adding participants mid-game and the one-time long-press tip.
 * SavedGamesTest reuses handOver and open, so a game can start without the new-game screen. open
 * also advances the main looper by one second so the delayed tip is already showing. The first
 * participant passed in is the active one when the screen opens.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.peltelin.scorekeeper.Games;
import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.DaoSession;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.Scorecard;
import com.peltelin.scorekeeper.views.ScoreButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.peltelin.scorekeeper.Games.player;
import static com.peltelin.scorekeeper.UserActions.answer;
import static com.peltelin.scorekeeper.UserActions.column;
import static com.peltelin.scorekeeper.UserActions.field;
import static com.peltelin.scorekeeper.UserActions.find;
import static com.peltelin.scorekeeper.UserActions.follow;
import static com.peltelin.scorekeeper.UserActions.idle;
import static com.peltelin.scorekeeper.UserActions.layout;
import static com.peltelin.scorekeeper.UserActions.press;
import static com.peltelin.scorekeeper.UserActions.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScorecardActivityTest {
    private final Scorekeeper app = Games.app();
    private final DaoSession session = app.getDaoSession();

    /** Hands a new scorecard over the way NewGameActivity does, and starts its screen. */
    private static ActivityController<ScorecardActivity> handOver(int start, Integer end, Participant... participants) {
        // The scorecard is set on the application, and the intent carries only its file name in
        // the "scorecard" extra. The controller returned has already been through setup.
        Scorecard scorecard = Games.scorecard(start, end, participants);
        Games.app().setScorecard(scorecard);
        Intent intent = new Intent(Games.app(), ScorecardActivity.class).putExtra("scorecard", scorecard.getFileName());
        return Robolectric.buildActivity(ScorecardActivity.class, intent).setup();
    }

    /** Opens a scorecard and lets it settle. */
    static ActivityController<ScorecardActivity> open(int start, Integer end, Participant... participants) {
        ActivityController<ScorecardActivity> controller = handOver(start, end, participants);
        // The long-press tip comes half a second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private static String text(ScorecardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The colour of the place badge in each row of the list. */
    private static List<Integer> badges(RecyclerView list) {
        List<Integer> colours = new ArrayList<>();
        // Only rows that are currently attached as children are read, one colour per row in
        // display order.
        for (int i = 0; i < layout(list).getChildCount(); i++) {
            View badge = list.getChildAt(i).findViewById(R.id.placeText);
            // Each badge's background is a GradientDrawable, and the default colour of its colour
            // list is what gets compared with the resource colours.
            colours.add(((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        }
        return colours;
    }

    /** Picks an item of the scorecard's drawer. */
    static void nav(ScorecardActivity activity, int item) {
        // The drawer's listener is called directly with the menu item; idle then runs posted work,
        // such as dialogs or fragment changes.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
    }

    @Test
    public void playToTheEndingScoreAndFinish() {
        Player ann = player("Ann");
        Player bob = player("Bob");
        // Bob is passed first, so he is active and gets the first two +5 taps.
        ScorecardActivity activity = open(0, 20, bob, ann).get();
        Scorecard game = app.getScorecard();
        ScoreButton plusFive = activity.findViewById(R.id.scoreBtn4);
        assertEquals("+5", plusFive.getText().toString());

        plusFive.performClick();
        plusFive.performClick();
        assertEquals("10", text(activity, R.id.partScore));
        // The delta adds up the points for the current turn: two +5 taps give (+10).
        assertEquals("(+10)", text(activity, R.id.scoreDelta));

        RecyclerView standings = activity.findViewById(R.id.participants);
        // Bob leads with 10, so Ann is in row 1. Picking her hides the delta because she has no
        // points this turn.
        row(standings, 1).performClick();
        assertEquals("Ann", text(activity, R.id.partName));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scoreDelta).getVisibility());
        assertEquals(Arrays.asList("1st", "2nd"), column(standings, R.id.placeText));
        // The leader's badge is green and last place is red.
        assertEquals(Arrays.asList(app.getColor(R.color.greenDark), app.getColor(R.color.redDark)), badges(standings));

        ScoreButton plusOne = activity.findViewById(R.id.scoreBtn3);
        plusOne.performLongClick();
        // A long press lets a button's value be changed. "7" turns +1 into +7, and "-" is not a
        // valid value, so +7 stays.
        answer("7");
        assertEquals("+7", plusOne.getText().toString());
        plusOne.performLongClick();
        answer("-");
        assertEquals("+7", plusOne.getText().toString());
        plusOne.performClick();
        assertEquals(7, game.getParticipantScore(ann));

        activity.findViewById(R.id.comments).performClick();
        answer("steady hand");
        // The comments view stores a comment for the active participant, while the drawer item
        // stores one for the whole game.
        assertEquals("steady hand", game.getParticipantComments(ann));
        nav(activity, R.id.nav_comments);
        answer("a close one");
        assertEquals("a close one", game.getComments());

        activity.findViewById(R.id.plusCustom).performClick();
        // An overflowing answer is ignored, and 7 stays. Adding 13 then brings Ann to exactly the
        // ending score of 20, which brings up the end-game prompt.
        answer("99999999999");
        assertEquals("7", text(activity, R.id.partScore));
        activity.findViewById(R.id.plusCustom).performClick();
        answer("13");
        assertEquals("20", text(activity, R.id.partScore));
        press(DialogInterface.BUTTON_POSITIVE); // the prompt: end the game
        assertTrue(game.isComplete());
        // Ending the game disables the score buttons; they become enabled again after a reset
        // below.
        assertFalse(activity.findViewById(R.id.scoreBtn0).isEnabled());
        idle();
        View winner = ShadowDialog.getLatestDialog().findViewById(R.id.dialogView);
        // The winner dialog names Ann, and both players' stored records get the result: one win
        // for Ann, one loss for Bob.
        assertEquals("Ann", ((TextView) winner.findViewById(R.id.participant)).getText().toString());
        assertEquals(1, (int) session.getPlayerDao().load(ann.getId()).getWins());
        assertEquals(1, (int) session.getPlayerDao().load(bob.getId()).getLosses());

        winner.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser, and the intent it wraps carries a PNG image.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());

        nav(activity, R.id.nav_finish);
        // Finishing a game that is already complete does not add a second win.
        assertEquals(1, (int) session.getPlayerDao().load(ann.getId()).getWins());

        // Reset clears the completed state and the scores.
        nav(activity, R.id.nav_reset);
        assertFalse(game.isComplete());
        assertEquals(0, game.getParticipantScore(ann));
        assertTrue(activity.findViewById(R.id.scoreBtn0).isEnabled());
    }

    @Test
    public void sharedFirstPlacesTieAndBackAsksBeforeLeaving() {
        Player ann = player("Ann");
        Player bob = player("Bob");
        Player cy = player("Cy");
        // There is no ending score. Ann scores 5, then row 1 (Bob, tied on 0 with Cy) is picked
        // and also scores 5, so Ann and Bob share first place.
        ScorecardActivity activity = open(0, null, ann, bob, cy).get();
        activity.findViewById(R.id.scoreBtn4).performClick();
        row((RecyclerView) activity.findViewById(R.id.participants), 1).performClick();
        activity.findViewById(R.id.scoreBtn4).performClick();

        // Back does not leave at once; it shows a "Leaving the game" dialog, and its positive
        // button ends the game.
        activity.onBackPressed();
        idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Leaving the game", title.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE); // end the game
        RecyclerView runnersUp = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        assertEquals(Arrays.asList(app.getColor(R.color.greenDark), app.getColor(R.color.redDark)), badges(runnersUp));
        assertEquals(1, (int) session.getPlayerDao().load(ann.getId()).getTies());
        assertEquals(1, (int) session.getPlayerDao().load(bob.getId()).getTies());
        // Both leaders are given a tie and no win, and Cy is given a loss.
        assertEquals(1, (int) session.getPlayerDao().load(cy.getId()).getLosses());
        assertEquals(0, (int) session.getPlayerDao().load(cy.getId()).getTies());
    }

    @Test
    public void aReversedGamePromptsAtTheEndingScoreOrBelow() {
        Player ann = player("Ann");
        // A start of 10 with an end of 0 makes a reversed game. The +5 tap takes the score to 15,
        // and then minus 20 gives -5, which is at or below 0, so the prompt appears.
        ScorecardActivity activity = open(10, 0, ann).get();
        activity.findViewById(R.id.scoreBtn4).performClick(); // +5
        idle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.minusCustom).performClick();
        answer("20");
        assertEquals("-5", text(activity, R.id.partScore));
        // Only two new dialogs are expected: the minus-value dialog and the end prompt.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size()); // the minus dialog and the prompt
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("a lone player wins", 1, (int) session.getPlayerDao().load(ann.getId()).getWins());
    }

    @Test
    public void historyEntriesCanBeDeleted() {
        Player ann = player("Ann");
        ScorecardActivity activity = open(0, null, ann, player("Bob")).get();
        activity.findViewById(R.id.scoreBtn4).performClick();
        // scoreBtn6 adds +10, so the history lists +5 and then +10, oldest first.
        activity.findViewById(R.id.scoreBtn6).performClick();

        nav(activity, R.id.nav_history);
        Fragment history = activity.getFragmentManager().findFragmentByTag("FRG_HISTORY");
        RecyclerView items = history.getView().findViewById(R.id.historyRecycler);
        assertEquals(Arrays.asList("+5", "+10"), column(items, R.id.scoreDelta));
        // Deleting the +5 entry takes it off Ann's total as well, leaving 10.
        row(items, 0).findViewById(R.id.deleteBtn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("+10"), column(items, R.id.scoreDelta));
        assertEquals("10", text(activity, R.id.partScore));
    }

    @Test
    public void participantsCanBeAddedDuringTheGame() {
        Player ann = player("Ann");
        ActivityController<ScorecardActivity> screen = open(0, null, ann, player("Bob"));
        ScorecardActivity activity = screen.get();
        activity.findViewById(R.id.scoreBtn4).performClick();

        nav(activity, R.id.nav_editParticipants);
        RecyclerView players = (RecyclerView) activity.getFragmentManager().findFragmentByTag("FRG_PARTICIPANT").getView();
        // The scorecard is stopped before add and restarted afterwards, just as when leaving it
        // for the player editor. The new player keeps the default name "New player".
        screen.pause().stop();
        activity.findViewById(R.id.addButton).performClick();
        follow(activity, PlayerActivity.class).pause().stop().destroy();
        screen.restart().resume();
        idle();
        row(players, R.id.name, "New player").performClick();
        // Ticking the new player makes three selected, and finishing the action mode applies the
        // change.
        ActionMode mode = field(activity, "mActionMode");
        assertEquals("3 players", mode.getTitle());
        mode.finish();
        idle();

        Scorecard game = app.getScorecard();
        assertEquals(3, game.getParticipantCount());
        assertEquals(5, game.getParticipantScore(ann));
        // The new participant is added at index 2, and Ann keeps her 5 points.
        assertEquals("New player", game.getParticipant(2).getName());
    }

    @Test
    public void leavingAtOnceLeavesTheTipForLater() {
        // The screen is destroyed before its half-second tip delay runs out. The later idle runs
        // whatever was still posted, and the next scorecard still shows the tip.
        handOver(0, null, player("Ann")).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ScorecardActivity next = open(0, null, player("Bob")).get();
        assertEquals(View.VISIBLE, find(next.getWindow().getDecorView(), ShowcaseView.class).getVisibility());
    }

    @Test
    public void theLongPressTipShowsOnTheFirstScorecardOnly() {
        ScorecardActivity first = open(0, null, player("Ann")).get();
        ShowcaseView tip = find(first.getWindow().getDecorView(), ShowcaseView.class);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Tapping the tip's button dismisses it; after that, the next scorecard has no tip, or
        // only a hidden one.
        find(tip, Button.class).performClick();
        idle();

        ScorecardActivity second = open(0, null, player("Bob")).get();
        ShowcaseView again = find(second.getWindow().getDecorView(), ShowcaseView.class);
        assertTrue(again == null || again.getVisibility() != View.VISIBLE);
    }
}
