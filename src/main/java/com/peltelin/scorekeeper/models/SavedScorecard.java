/*
 * Plain data holder for one saved scorecard row: the file name of the stored scorecard, whether
 * that game was completed, and the date of last activity. ModelUtils.deleteScorecardFile finds a
 * row by its file name and deletes it.
 */
package com.peltelin.scorekeeper.models;

import java.util.Date;

public class SavedScorecard {

    private Long id;
    private String fileName;
    private Boolean completed;
    private Date lastActivity;

    public SavedScorecard() {
    }

    public SavedScorecard(Long id) {
        this.id = id;
    }

    /**
     * All fields are nullable and assigned without checks; a null id marks a row not yet inserted.
     */
    public SavedScorecard(Long id, String fileName, Boolean completed, Date lastActivity) {
        this.id = id;
        this.fileName = fileName;
        this.completed = completed;
        this.lastActivity = lastActivity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Date getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(Date lastActivity) {
        this.lastActivity = lastActivity;
    }

}
