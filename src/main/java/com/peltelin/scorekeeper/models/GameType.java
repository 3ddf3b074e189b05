/*
 * Plain data holder for one game type row: title, summary, starting and ending scores, rules link
 * and a reversed-scoring flag, all as nullable wrapper types. A null id marks an object not yet
 * stored; ModelUtils.newGameType inserts one with a null id, starting score 0, an empty rules
 * link, a null ending score and reversedScoring false.
 */
package com.peltelin.scorekeeper.models;

public class GameType {

    private Long id;
    private String title;
    private String summary;
    private Integer startingScore;
    private String rulesLink;
    private Integer endingScore;
    private Boolean reversedScoring;

    public GameType() {
    }

    public GameType(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned exactly as given with no checks, so any field, id included, may be
     * null.
     */
    public GameType(Long id, String title, String summary, Integer startingScore, String rulesLink, Integer endingScore, Boolean reversedScoring) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.startingScore = startingScore;
        this.rulesLink = rulesLink;
        this.endingScore = endingScore;
        this.reversedScoring = reversedScoring;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Integer getStartingScore() {
        return startingScore;
    }

    public void setStartingScore(Integer startingScore) {
        this.startingScore = startingScore;
    }

    public String getRulesLink() {
        return rulesLink;
    }

    public void setRulesLink(String rulesLink) {
        this.rulesLink = rulesLink;
    }

    public Integer getEndingScore() {
        return endingScore;
    }

    public void setEndingScore(Integer endingScore) {
        this.endingScore = endingScore;
    }

    public Boolean getReversedScoring() {
        return reversedScoring;
    }

    public void setReversedScoring(Boolean reversedScoring) {
        this.reversedScoring = reversedScoring;
    }

}
