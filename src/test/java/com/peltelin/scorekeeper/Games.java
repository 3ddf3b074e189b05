/*
 * Test fixtures that create rows through the app's own ModelUtils and DAOs. player and scorecard
 * each ask ModelUtils for a new id, load that row, change it and write it back with update.
 * scorecard then wraps the stored game type in an unsaved Scorecard.
 */
package com.peltelin.scorekeeper;

import com.peltelin.scorekeeper.models.GameType;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.Scorecard;
import com.peltelin.scorekeeper.models.Team;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Players and scorecards made through the app's own model code, for tests to start from.
 */
public final class Games {
    private Games() {}

    public static Scorekeeper app() {
        return (Scorekeeper) RuntimeEnvironment.getApplication();
    }

    public static Player player(String name) {
        // newPlayer returns the id of a stored row, so the name is written to the database with
        // update, not insert.
        Player p = app().getDaoSession().getPlayerDao().load(app().getModelUtils().newPlayer());
        p.setName(name);
        app().getDaoSession().getPlayerDao().update(p);
        return p;
    }

    /** A new game of the game type "To end", as NewGameActivity builds it. */
    public static Scorecard scorecard(int start, Integer end, Participant... participants) {
        GameType type = app().getDaoSession().getGameTypeDao().load(app().getModelUtils().newGameType());
        type.setTitle("To " + end);
        type.setStartingScore(start);
        type.setEndingScore(end);
        // Start 501 with end 0 gives reversed scoring. A null end, or an end equal to the start,
        // is never reversed.
        type.setReversedScoring(end != null && end < start);
        app().getDaoSession().getGameTypeDao().update(type);
        // The first participant decides team mode, so at least one participant is required and the
        // kinds must not be mixed.
        Scorecard scorecard = new Scorecard(type, participants[0] instanceof Team);
        scorecard.setParticipants(new ArrayList<>(Arrays.asList(participants)));
        return scorecard;
    }
}
