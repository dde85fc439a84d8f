/*
 * Describes one timer entry as text: auto id, channel, status, time and weekday. Entries are
 * appended to TimerData's list.
 */
package com.rentanex.model;

import java.io.Serializable;

public class TimerRecData implements Serializable {
    private String autoid;
    private String channel;
    private String status;
    /**
     * Time and weekday are plain strings whose format is set by the producer; no parsing or range
     * check happens here.
     */
    private String time;
    private String weekday;

    public String getAutoid() {
        return autoid;
    }

    public void setAutoid(String autoid) {
        this.autoid = autoid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}
