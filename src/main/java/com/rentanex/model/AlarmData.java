/*
 * Groups alarm records under a verId, in two separate lists that are filled one record at a time.
 */
package com.rentanex.model;

import java.util.ArrayList;
import java.util.List;

public class AlarmData {
    private String verId;

    /**
     * setAlarmData and setStateData each append to their own list. Both getters return the live
     * lists, which start empty and keep insertion order and duplicates.
     */
    private List<AlarmRecData> alarmDatas = new ArrayList<AlarmRecData>();

    public List<AlarmRecData> getAlarmDatas() {
        return alarmDatas;
    }

    public void setAlarmData(AlarmRecData data) {
        alarmDatas.add(data);
    }

    private List<AlarmRecData> stateDatas = new ArrayList<AlarmRecData>();

    public List<AlarmRecData> getStateDatas() {
        return stateDatas;
    }

    public void setStateData(AlarmRecData data) {
        stateDatas.add(data);
    }

    public String getVerId() {
        return verId;
    }

    public void setVerId(String verId) {
        this.verId = verId;
    }
}
