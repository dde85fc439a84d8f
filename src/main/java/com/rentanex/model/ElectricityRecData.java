/*
 * Holds one channel's electricity totals as text: current month, current year and a last value.
 */
package com.rentanex.model;

import java.io.Serializable;

public class ElectricityRecData implements Serializable {
    private String channel;
    /**
     * These values are strings as received, so summing or charting them needs parsing, and each
     * stays null until its setter runs.
     */
    private String curmonth_electricity;
    private String curyear_electricity;
    private String last_electricity;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCurmonth_electricity() {
        return curmonth_electricity;
    }

    public void setCurmonth_electricity(String curmonth_electricity) {
        this.curmonth_electricity = curmonth_electricity;
    }

    public String getCuryear_electricity() {
        return curyear_electricity;
    }

    public void setCuryear_electricity(String curyear_electricity) {
        this.curyear_electricity = curyear_electricity;
    }

    public String getLast_electricity() {
        return last_electricity;
    }

    public void setLast_electricity(String last_electricity) {
        this.last_electricity = last_electricity;
    }
}
