/*
 * Keeps the live state of one game's scorecard: per-participant scores, comments and timestamped
 * score history, all keyed by participant id, plus a ranking list that is re-sorted after each
 * score change. A score is stored only after it first changes, and a missing entry reads as the
 * starting score. Participants change through updateParticipants, which keeps existing data, or
 * setParticipants, which wipes everything through resetScorecard. toJSON writes participants and
 * the game type as ids only. fromJSON resolves those ids through a DaoSession and drops
 * participants whose rows no longer exist.
 */
package com.peltelin.scorekeeper.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class Scorecard implements ScorecardView {
    /**
     * Shared by the serializer in the constructor and the deserializer in fromJSON, so both sides
     * must use the same keys.
     */
    private static final transient String SERIALIZER_ISTEAM_KEY = "isTeam";
    private static final transient String SERIALIZER_ID_KEY = "id";

    private GameType gameType;

    private ArrayList<Participant> participants = new ArrayList<>();
    private ArrayList<Participant> rankedParticipants = new ArrayList<>();
    private HashMap<Long, String> participantComments = new HashMap<>();
    private HashMap<Long, Integer> scores = new HashMap<>();
    private HashMap<Long, ArrayList<ScoreHistoryItem>> scoreHistory = new HashMap<>();
    private int scoreSubmissionCount = 0;
    private int activeParticipant = 0;
    /**
     * Seven slots, so getScoreButtonValue and setScoreButtonValue accept indexes 0 to 6 and throw
     * outside that range.
     */
    private int[] scoreButtonValues = {-5, -1, 0, 1, 5, -10, 10};
    private int customDecreaseValue = 20;
    private int customIncreaseValue = 20;

    /**
     * getParticipantScore unboxes this for participants without a stored score, so it must be
     * non-null once any participant is scored or ranked.
     */
    private Integer startingScore;
    private Integer endingScore;
    private boolean isReversed;
    private boolean isTeamGame;
    private boolean isComplete;
    private Long completionTime;
    private String comments;
    private String fileName;

    /**
     * Highest score first. Ties return 0, and Collections.sort is stable, so tied participants
     * keep their previous relative order.
     */
    private transient Comparator<Participant> sorter = new Comparator<Participant>() {
        @Override
        public int compare(Participant p1, Participant p2) {
            int s1 = getParticipantScore(p1);
            int s2 = getParticipantScore(p2);
            return s1 < s2 ? 1 : s1 > s2 ? -1 : 0;
        }
    };
    /**
     * Lowest score first, used for reversed games.
     */
    private transient Comparator<Participant> reversedSorter = new Comparator<Participant>() {
        @Override
        public int compare(Participant p1, Participant p2) {
            int s1 = getParticipantScore(p1);
            int s2 = getParticipantScore(p2);
            return s1 < s2 ? -1 : s1 > s2 ? 1 : 0;
        }
    };

    private transient Gson gson;

    /**
     * Gson skips transient fields, so the comparators and this Gson are not read from JSON. Gson
     * uses a no-argument constructor when one exists, so cards read by fromJSON rebuild them here
     * too.
     */
    private Scorecard() {
        GsonBuilder gsonBuilder = new GsonBuilder()
                .setPrettyPrinting();

        gsonBuilder.registerTypeAdapter(Participant.class, new JsonSerializer<Participant>() {
            @Override
            public JsonElement serialize(Participant participant, Type type, JsonSerializationContext jsonSerializationContext) {
                JsonObject toReturn = new JsonObject();
                // The flag comes from the card, not the participant, so every participant is
                // written with the same isTeam value that fromJSON uses to pick a DAO.
                toReturn.addProperty(SERIALIZER_ISTEAM_KEY, isTeamGame);
                toReturn.addProperty(SERIALIZER_ID_KEY, participant.getId());
                return toReturn;
            }
        });

        gsonBuilder.registerTypeAdapter(GameType.class, new JsonSerializer<GameType>() {
            @Override
            public JsonElement serialize(GameType gt, Type type, JsonSerializationContext jsonSerializationContext) {
                // Only the id is written, and fromJSON reloads the full game type from the
                // database.
                return new JsonPrimitive(gt.getId());
            }
        });

        gson = gsonBuilder.create();
    }

    public Scorecard(GameType gType, boolean teamGame) {
        this();
        this.gameType = gType;
        this.startingScore = gameType.getStartingScore();
        this.endingScore = gameType.getEndingScore();
        this.isReversed = gameType.getReversedScoring();
        this.isTeamGame = teamGame;
        // The file name is derived from the creation time in milliseconds.
        this.fileName = String.valueOf(System.currentTimeMillis()) + ".scorecard";
    }

    @Override
    public String getTitle() {
        return gameType == null ? null : gameType.getTitle();
    }

    @Override
    public String getSummary() {
        return gameType == null ? null : gameType.getSummary();
    }

    @Override
    public boolean isTeamGame() {
        return isTeamGame;
    }

    @Override
    public boolean isComplete() {
        return isComplete;
    }

    @Override
    public boolean isReversed() {
        return isReversed;
    }

    @Override
    public Integer getStartingScore() {
        return startingScore;
    }

    @Override
    public Integer getEndingScore() {
        return endingScore;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public int getScoreButtonValue(int index) {
        return scoreButtonValues[index];
    }

    @Override
    public Integer getCustomDecreaseValue() {
        return customDecreaseValue;
    }

    @Override
    public Integer getCustomIncreaseValue() {
        return customIncreaseValue;
    }

    @Override
    public Long getCompletionTime() {
        return completionTime;
    }

    @Override
    public String getRulesLink() {
        return gameType == null ? null : gameType.getRulesLink();
    }

    @Override
    public int getParticipantCount() {
        return participants.size();
    }

    @Override
    public int getActiveParticipantIndex() {
        return activeParticipant;
    }

    @Override
    public Participant getActiveParticipant() {
        // Throws if there are no participants.
        return participants.get(activeParticipant);
    }

    @Override
    public Participant getParticipant(int participantIndex) {
        return participants.get(participantIndex);
    }

    @Override
    public Participant getRankedParticipant(int rankIndex) {
        return rankedParticipants.get(rankIndex);
    }

    /**
     * Uses competition ranking, where tied participants share the better position. For scores 10,
     * 8, 8, 5 the third entry matches the second, so it recurses and gets 2, and the last gets 4.
     * A participant not in the list gives indexOf -1 and returns 0.
     */
    @Override
    public int getParticipantPosition(Participant participant) {
        // find rank index
        int rankIndex = rankedParticipants.indexOf(participant);

        // determine if a tie backwards
        if (rankIndex > 0) {
            Participant theBetter = rankedParticipants.get(rankIndex - 1);
            if (getParticipantScore(theBetter) == getParticipantScore(participant)) {
                return getParticipantPosition(theBetter);
            }
        }

        return rankIndex + 1;
    }

    /**
     * Throws on an empty card, because the index becomes -1.
     */
    @Override
    public int getWorstPosition() {
        // find last score and run it through position method
        return getParticipantPosition(rankedParticipants.get(getParticipantCount() - 1));
    }

    @Override
    public int getParticipantScore(int participantIndex) {
        return getParticipantScore(getParticipant(participantIndex));
    }

    @Override
    public int getParticipantScore(Participant participant) {
        Integer score = scores.get(participant.getId());
        if (score == null) {
            score = startingScore;
        }
        return score;
    }

    @Override
    public String getParticipantComments(Participant participant) {
        return participantComments.get(participant.getId());
    }


    @Override
    public int getScoreSubmissionCount() {
        return scoreSubmissionCount;
    }

    @Override
    public ArrayList<ScoreHistoryItem> getParticipantHistory(Participant participant) {
        // Returns a copy. A participant with no history list on this card makes the copy
        // constructor throw NullPointerException.
        return new ArrayList<>(scoreHistory.get(participant.getId()));
    }

    @Override
    public ArrayList<ScoreHistoryItem> getAllHistory() {
        // The capacity is only a size hint, since submissions equal the total history entries.
        ArrayList<ScoreHistoryItem> mergedHistory
                = new ArrayList<>(scoreSubmissionCount);

        // gather score history for each participant
        for (ArrayList<ScoreHistoryItem> pHistory  : scoreHistory.values()) {
            mergedHistory.addAll(pHistory);
        }

        // sort histories
        Collections.sort(mergedHistory, new Comparator<ScoreHistoryItem>() {
            @Override
            public int compare(ScoreHistoryItem a, ScoreHistoryItem b) {
                long lTime = a.scoreTime;
                long rTime = b.scoreTime;
                return lTime < rTime ? -1 : lTime > rTime ? 1 : 0;
            }
        });
        return mergedHistory;
    }

    public long[] getParticipantIds() {
        long[] toReturn = new long[participants.size()];
        for (int i = 0; i < participants.size(); i++) {
            toReturn[i] = participants.get(i).getId();
        }
        return toReturn;
    }

    public String getFileName() {
        return fileName;
    }

    public void setStartingScore(Integer startingScore) {
        this.startingScore = startingScore;
        adjustReversedScoring();
    }

    public void setEndingScore(Integer endingScore) {
        this.endingScore = endingScore;
        adjustReversedScoring();
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCustomDecreaseValue(int value) {
        customDecreaseValue = value;
    }

    public void setCustomIncreaseValue(int value) {
        customIncreaseValue = value;
    }

    public void setParticipantComments(Participant p, String comments) {
        participantComments.put(p.getId(), comments);
    }

    public void setScoreButtonValue(int index, int value) {
        scoreButtonValues[index] = value;
    }

    public void setActiveParticipant(int activeParticipant) {
        this.activeParticipant = activeParticipant;
    }

    /**
     * Participants are matched with indexOf, that is by equals. Ones in both lists keep their
     * scores and history. Ones missing from the new list are removed with all their data, and the
     * rest are appended. The caller's list is modified: matched entries are removed from it.
     */
    public void updateParticipants(ArrayList<Participant> newParticipants) {
        ArrayList<Participant> toRemove = new ArrayList<>(participants.size());

        for (Participant p : participants) {
            if (newParticipants.indexOf(p) >= 0) {
                newParticipants.remove(p);
            } else {
                toRemove.add(p);
            }
        }
        for (Participant p : toRemove) {
            removeParticipant(p);
        }
        for (Participant p : newParticipants) {
            addParticipant(p);
        }
    }

    /**
     * Returns the internal list, not a copy. Changing it directly bypasses ranking and the
     * score-history setup.
     */
    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    /**
     * The list is adopted as-is and all scores, history and comments are cleared.
     */
    public void setParticipants(ArrayList<Participant> participants) {
        this.participants = participants;
        resetScorecard();
    }

    /**
     * Adds the given value to the score of the current
     * active participant and returns the new score
     */
    public int submitScore(int value) {
        // Requires at least one participant and a history list for the active one, which
        // resetScorecard or addParticipant create. For example, a score of 501 with value -20
        // becomes 481.
        scoreSubmissionCount++;
        // get current active participant
        Participant p = getActiveParticipant();

        // get current score and add or subtract the given value to it
        int newScore = getParticipantScore(p) + value;

        // update the score
        scores.put(p.getId(), newScore);

        // record the history of this submission
        scoreHistory.get(p.getId()).add(
                new ScoreHistoryItem(p, value));

        // rank participants using new score
        rankParticipants();

        // return new score
        return newScore;
    }

    /**
     * Ranking starts in entry order because every score reads as the starting score. Button
     * values, custom values and starting and ending scores are kept.
     */
    public void resetScorecard() {
        rankedParticipants = new ArrayList<>(participants);
        participantComments.clear();
        scores.clear();
        scoreHistory.clear();
        for (Participant p : participants) {
            scoreHistory.put(p.getId(), new ArrayList<ScoreHistoryItem>());
        }
        activeParticipant = 0;
        scoreSubmissionCount = 0;
        isComplete = false;
        completionTime = null;
        comments = null;
    }

    /**
     * Only the first call sets the completion time. Later calls return false and leave it
     * unchanged.
     */
    public boolean finishGame() {
        if (isComplete) {
            return false;
        }
        isComplete = true;
        completionTime = System.currentTimeMillis();
        return true;
    }

    public static Scorecard fromJSON(String json, final DaoSession daoSession) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Reuses one placeholder per missing id, so the same object lands in participants and
        // rankedParticipants. The anonymous class uses identity equals, so removeParticipant can
        // only find it that way.
        final HashMap<Long, Participant> deletedParticipants = new HashMap<>();

        gsonBuilder.registerTypeAdapter(Participant.class, new JsonDeserializer<Participant>() {
            @Override
            public Participant deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                JsonObject obj = (JsonObject) jsonElement;

                // grab fields
                boolean isTeam = obj.getAsJsonPrimitive(SERIALIZER_ISTEAM_KEY).getAsBoolean();
                final long id = obj.getAsJsonPrimitive(SERIALIZER_ID_KEY).getAsLong();

                // get player or team
                Participant p;
                if (isTeam) {
                    // The DAO is chosen by the flag, so a team and a player with the same id
                    // resolve to different rows.
                    p = daoSession.getTeamDao().load(id);
                } else {
                    p = daoSession.getPlayerDao().load(id);
                }

                if (p == null) {
                    if (deletedParticipants.containsKey(id)) {
                        p = deletedParticipants.get(id);
                    } else {
                        p = new Participant() {
                            @Override
                            public String getName() {
                                return null;
                            }

                            @Override
                            public String getImage() {
                                return null;
                            }

                            @Override
                            public Long getId() {
                                return id;
                            }

                            @Override
                            public Date getLastActivity() {
                                return null;
                            }

                            @Override
                            public void addWin() {
                            }

                            @Override
                            public void addLoss() {
                            }

                            @Override
                            public void addTie() {
                            }

                            @Override
                            public void setLastActivity(Date date) {
                            }
                        };
                        deletedParticipants.put(id, p);
                    }
                }

                return p;
            }
        });

        gsonBuilder.registerTypeAdapter(GameType.class, new JsonDeserializer<GameType>() {
            @Override
            public GameType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                // Yields null if the game type row is gone. The title, summary and rules link
                // getters guard against that.
                return daoSession.getGameTypeDao().load(jsonElement.getAsLong());
            }
        });

        Scorecard sCard = gsonBuilder.create().fromJson(json, Scorecard.class);
        // Removing these also drops their scores, comments and history entries, and shifts the
        // active index.
        if (deletedParticipants.size() > 0) {
            for (Participant p : deletedParticipants.values()) {
                sCard.removeParticipant(p);
            }
        }

        return sCard;
    }

    public String toJSON() {
        // Pretty-printed, with participants and the game type reduced to ids by the adapters
        // registered in the constructor.
        return gson.toJson(this);
    }

    /**
     * An ending score below the starting score means lowest wins. For example, 501 down to 0 is
     * reversed, and equal scores are not. With no ending score the game type's setting is used,
     * which needs gameType to be non-null. The participants are then ranked by the new order.
     */
    private void adjustReversedScoring() {
        if (endingScore == null) {
            isReversed = gameType.getReversedScoring();
        } else if (endingScore >= startingScore) {
            isReversed = false;
        } else {
            isReversed = true;
        }
        rankParticipants();
    }

    /**
     * The new participant starts with an empty history and reads as the starting score until
     * scored, then ranking is redone.
     */
    private void addParticipant(Participant p) {
        participants.add(p);
        rankedParticipants.add(p);
        scoreHistory.put(p.getId(), new ArrayList<ScoreHistoryItem>());
        rankParticipants();
    }

    /**
     * The participant must be present: indexOf returning -1 makes remove throw.
     */
    private void removeParticipant(Participant p) {
        int participantIndex = participants.indexOf(p);
        participants.remove(participantIndex);
        rankedParticipants.remove(p);
        participantComments.remove(p.getId());
        scores.remove(p.getId());
        scoreHistory.remove(p.getId());

        // set active participant properly
        if (activeParticipant > participantIndex) {
            activeParticipant--;
        } else if (activeParticipant == participants.size()) {
            activeParticipant = 0;
        }
    }

    private void rankParticipants() {
        if (isReversed()) {
            Collections.sort(rankedParticipants, reversedSorter);
        } else {
            Collections.sort(rankedParticipants, sorter);
        }
    }

    /**
     * Reverses a submission by subtracting its delta from the current score. For example, 481 with
     * a delta of -20 returns to 501. The count and score change even if the item was not in the
     * list.
     */
    public void deleteHistoryItem(ScoreHistoryItem item) {
        Participant p = item.participant;
        scoreHistory.get(p.getId()).remove(item);
        scoreSubmissionCount--;
        scores.put(p.getId(), getParticipantScore(p) - item.scoreDelta);
        rankParticipants();
    }

    /**
     * An inner class tied to its Scorecard. The private constructor means only submitScore creates
     * items, stamping the time at creation.
     */
    public class ScoreHistoryItem {
        private Participant participant;
        private int scoreDelta;
        private long scoreTime;

        private ScoreHistoryItem(Participant participant, int scoreDelta) {
            this.participant = participant;
            this.scoreDelta = scoreDelta;
            this.scoreTime = System.currentTimeMillis();
        }

        public Participant getParticipant() {
            return participant;
        }

        public int getScoreDelta() {
            return scoreDelta;
        }

        public long getScoreTime() {
            return scoreTime;
        }
    }
}
