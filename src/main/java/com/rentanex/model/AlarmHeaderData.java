/*
 * Plain holder of a count and a date, both stored as given strings; it is not Serializable.
 */
package com.rentanex.model;

public class AlarmHeaderData {
    private String count;
    private String date;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
