/*
 * Holds one note for a user: its text, the board it belongs to, and two long time values for
 * creation and alarm. It can be built empty and filled through setters, or filled all at once
 * through the six-argument constructor.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class NoteVO implements Serializable {
    int id;
    String username;
    String content;
    long createTime;
    long alarmTime;
    int broadId;

    public NoteVO() {
    }

    /**
     * Assigns all six fields in one step; with the no-argument constructor the ints and longs stay
     * 0 and username and content stay null until their setters run.
     */
    public NoteVO(int id, String username, String content, long createTime, long alarmTime, int broadId) {
        super();
        this.id = id;
        this.username = username;
        this.content = content;
        this.createTime = createTime;
        this.alarmTime = alarmTime;
        this.broadId = broadId;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public int getBroadId() {
        return broadId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setBroadId(int broadId) {
        this.broadId = broadId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setUsername(String username) {
        this.username = username;
    }
}
