/*
 * Declares the query side of a scorecard, which Scorecard implements: game settings, participants
 * by entry order or rank, scores, positions, comments and score history. It has no methods that
 * change state.
 */
package com.peltelin.scorekeeper.models;

import java.util.ArrayList;

public interface ScorecardView {
    String getTitle();
    String getSummary();
    boolean isTeamGame();
    boolean isComplete();
    boolean isReversed();
    Integer getStartingScore();
    Integer getEndingScore();
    String getComments();
    int getScoreButtonValue(int index);
    Integer getCustomDecreaseValue();
    Integer getCustomIncreaseValue();
    Long getCompletionTime();
    String getRulesLink();
    int getParticipantCount();
    int getActiveParticipantIndex();
    Participant getActiveParticipant();
    Participant getParticipant(int participantIndex);
    Participant getRankedParticipant(int rankIndex);
    /**
     * Tied participants share the better position, and the worst position is the one given to the
     * last ranked entry.
     */
    int getParticipantPosition(Participant participant);
    int getWorstPosition();
    int getParticipantScore(int participantIndex);
    int getParticipantScore(Participant participant);
    String getParticipantComments(Participant participant);
    int getScoreSubmissionCount();
    ArrayList<Scorecard.ScoreHistoryItem> getParticipantHistory(Participant participant);
    ArrayList<Scorecard.ScoreHistoryItem> getAllHistory();
}
