/*
 * Serializable holder of an account's build, unit and room numbers, device, name and phone, plus
 * one nested AlarmRecData. Every field is null until its setter runs.
 */
package com.rentanex.model;

import java.io.Serializable;

public class AccountInforData implements Serializable {
    private String buildNumber;
    private String device;
    private String name;
    private String phone;
    private String roomNumber;
    private String unitNumber;
    /**
     * AlarmRecData is Serializable too, so serializing this object carries the nested alarm with
     * it.
     */
    private AlarmRecData alarmData;

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public AlarmRecData getAlarmData() {
        return alarmData;
    }

    /**
     * Keeps the reference it is given, so later changes made through that AlarmRecData are visible
     * here.
     */
    public void setAlarmData(AlarmRecData alarmData) {
        this.alarmData = alarmData;
    }
}
