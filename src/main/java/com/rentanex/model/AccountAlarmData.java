/*
 * Serializable holder for an alarm row's day, time, type, unit number and room number, all kept as
 * strings. Each getter returns exactly what its setter stored, and null until it is set.
 */
package com.rentanex.model;

import java.io.Serializable;

/**
 * Being Serializable lets an instance be written whole through Java serialization, with all five
 * string fields included.
 */
public class AccountAlarmData implements Serializable {
    private String day;
    private String roomNumber;
    private String time;
    private String type;
    private String unitNumber;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }
}
