/*
 * Common contract for game participants: id, name, win, loss and tie recording, last-activity date
 * and image.
 */
package com.peltelin.scorekeeper.models;

import java.util.Date;

public interface Participant {
    public Long getId();
    public String getName();
    public void addWin();
    public void addLoss();
    public void addTie();

    public void setLastActivity(Date newDate);

    public Date getLastActivity();
    public String getImage();
}
