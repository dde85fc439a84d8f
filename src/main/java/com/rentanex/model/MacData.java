/*
 * Holds a single time string, which is null until setTime runs.
 */
package com.rentanex.model;

public class MacData {
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
