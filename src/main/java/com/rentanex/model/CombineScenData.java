/*
 * A mutable bean for one combined-scene record: its id, name, time and weekday settings, staff id
 * and status, all kept as strings. CombineScenDetailData holds one of these as its main record and
 * a list of them as related scenes.
 */
package com.rentanex.model;

import java.io.Serializable;

public class CombineScenData implements Serializable {
    private String id;
    private String name;
    /**
     * Time ranges and weekdays are each stored as a single string; nothing here splits or
     * validates them, so their format is set by whoever fills them.
     */
    private String timeRanges;
    private String weekday;
    private String staffId;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeRanges() {
        return timeRanges;
    }

    public void setTimeRanges(String timeRanges) {
        this.timeRanges = timeRanges;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
