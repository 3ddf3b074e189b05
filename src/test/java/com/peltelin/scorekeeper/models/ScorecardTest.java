/*
 * Checks `Scorecard` ranking, reversed games, undoing scores, changing participants and the JSON
 * round trip. The `Games` helpers create the players and scorecards against the app's DAO session.
 * Most tests record scores through `score`, which selects a participant and then submits that
 * participant's score.
 */
package com.peltelin.scorekeeper.models;

import com.peltelin.scorekeeper.Games;
import com.peltelin.scorekeeper.Scorekeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.peltelin.scorekeeper.Games.player;
import static com.peltelin.scorekeeper.Games.scorecard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScorecardTest {
    private final Scorekeeper app = Games.app();
    private final DaoSession session = app.getDaoSession();

    private static void score(Scorecard scorecard, int participant, int value) {
        // Sets the active participant first, because `submitScore` applies to the active one.
        scorecard.setActiveParticipant(participant);
        scorecard.submitScore(value);
    }

    @Test
    public void tiedParticipantsShareTheirPlace() {
        Player a = player("A"), b = player("B"), c = player("C"), d = player("D");
        Scorecard game = scorecard(0, null, a, b, c, d);
        score(game, 0, 3);
        score(game, 1, 7);
        score(game, 2, 10);
        score(game, 3, 7);
        assertEquals(c, game.getRankedParticipant(0));
        // Scores 3, 7, 10, 7 put C first, tie B and D for second, and make A fourth, not third,
        // because three players rank above A.
        assertEquals(Arrays.asList(4, 2, 1, 2), Arrays.asList(game.getParticipantPosition(a),
                game.getParticipantPosition(b), game.getParticipantPosition(c), game.getParticipantPosition(d)));
        assertEquals(4, game.getWorstPosition());
    }

    @Test
    public void aReversedGameRanksTheLowestFirst() {
        Player a = player("A"), b = player("B");
        Scorecard game = scorecard(501, 0, a, b);
        assertTrue(game.isReversed());
        score(game, 0, -60);
        score(game, 1, -100);
        // In a reversed game B's −100 ranks above A's −60.
        assertEquals(b, game.getRankedParticipant(0));

        game.setEndingScore(null);
        assertTrue("without an ending score the game type decides", game.isReversed());
        game.setEndingScore(501);
        assertFalse(game.isReversed());
        // With the ending score set to 501 the order flips, and A leads.
        assertEquals(a, game.getRankedParticipant(0));
    }

    @Test
    public void deletingAHistoryItemUndoesItsScore() {
        Player a = player("A"), b = player("B");
        Scorecard game = scorecard(0, null, a, b);
        score(game, 0, 10);
        score(game, 0, 5);
        score(game, 1, 20);
        assertEquals(b, game.getRankedParticipant(0));

        // B's only entry is deleted, so B drops from 20 to 0 and A's 15 leads.
        game.deleteHistoryItem(game.getParticipantHistory(b).get(0));
        assertEquals(0, game.getParticipantScore(b));
        assertEquals(2, game.getScoreSubmissionCount());
        assertEquals(a, game.getRankedParticipant(0));
        // A's two entries remain in their original order.
        assertEquals(Arrays.asList(10, 5), Arrays.asList(game.getAllHistory().get(0).getScoreDelta(),
                game.getAllHistory().get(1).getScoreDelta()));
    }

    @Test
    public void updatingParticipantsKeepsTheStayingOnesScores() {
        Player a = player("A"), b = player("B"), c = player("C"), d = player("D");
        Scorecard game = scorecard(0, null, a, b, c);
        score(game, 0, 4);
        score(game, 2, 6);
        assertEquals(2, game.getActiveParticipantIndex());

        game.updateParticipants(new ArrayList<Participant>(Arrays.asList(d, c, a)));
        // Staying participants keep their old order, A before C, and the newcomer D is appended.
        assertEquals(Arrays.asList(a, c, d), game.getParticipants());
        assertEquals(4, game.getParticipantScore(a));
        assertEquals(6, game.getParticipantScore(c));
        // C was active at index 2 and is now at index 1.
        assertEquals("the active one is still C", c, game.getActiveParticipant());
        assertEquals(0, game.getParticipantScore(d));

        game.setParticipants(new ArrayList<Participant>(Arrays.asList(a)));
        assertTrue("a new list starts without history", game.getAllHistory().isEmpty());
    }

    @Test
    public void theJsonRoundTripDropsParticipantsDeletedSince() {
        Player a = player("A"), b = player("B"), c = player("C");
        Scorecard game = scorecard(0, 20, a, b, c);
        score(game, 0, 4);
        score(game, 1, 6);
        score(game, 2, 9);
        game.setParticipantComments(a, "lucky");
        game.setComments("first game");
        game.setScoreButtonValue(3, 7);
        // B is deleted as a player after scoring, so the loaded copy must omit B.
        app.getModelUtils().deletePlayer(b);

        Scorecard back = Scorecard.fromJSON(game.toJSON(), session);
        assertEquals(Arrays.asList(a, c), back.getParticipants());
        assertEquals(4, back.getParticipantScore(a));
        assertEquals(9, back.getParticipantScore(c));
        // C was active at index 2 and moves to index 1 once B is gone.
        assertEquals(1, back.getActiveParticipantIndex());
        assertEquals("lucky", back.getParticipantComments(a));
        assertEquals("first game", back.getComments());
        assertEquals(7, back.getScoreButtonValue(3));
        assertEquals(game.getTitle(), back.getTitle());
        assertEquals(Integer.valueOf(20), back.getEndingScore());
        assertEquals(game.getFileName(), back.getFileName());
        // A second round trip produces the same JSON, so the format is stable.
        assertEquals(back.toJSON(), Scorecard.fromJSON(back.toJSON(), session).toJSON());
    }
}
