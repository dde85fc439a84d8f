/*
 * Holds time values as strings, a manual date, and two state flags, one automatic and one manual.
 * Unlike most of the beans beside it, this class is not Serializable, so it can't travel in
 * Java-serialized form.
 */
package com.rentanex.model;

public class LeakData {
    private String date;
    private String hour;
    /**
     * Hour, minutes and datetime are stored independently; setting hour or minutes does not update
     * datetime, so callers must keep them consistent.
     */
    private String minutes;
    private String datetime;
    private String manualDate;
    /**
     * Both flags default to false.
     */
    private boolean state;
    private boolean manualState;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setManualDate(String manualDate) {
        this.manualDate = manualDate;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isManualState() {
        return manualState;
    }

    public void setManualState(boolean manualState) {
        this.manualState = manualState;
    }
}
