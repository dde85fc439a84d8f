/*
 * Gathers one real-time snapshot of a box: header strings such as time, device id, panel state,
 * protocol, time zone and version id, plus three lists of ChannelData. Each list has a getter that
 * returns the live list and a single-item setter that appends. A parser therefore calls setData,
 * setLineData or setTotalRoadData once per entry to sort entries into the plain, line or
 * total-road list. The class itself is not Serializable; SerializableList is the serializable
 * holder for a channel list.
 */
package com.rentanex.model;

import java.util.ArrayList;
import java.util.List;

public class RealTimeData {
    private String dateTime;
    private String deviceId;
    private String panelState;
    private String serverProtocol;
    private String timezoneId;
    private String verId;
    private String hardware;
    private String ssID;
    private String version;

    /**
     * All three lists start empty and are never replaced, so their getters never return null. An
     * entry added twice appears twice, and the same ChannelData may sit in more than one list.
     */
    private List<ChannelData> datas = new ArrayList<ChannelData>();

    public List<ChannelData> getDatas() {
        return datas;
    }

    /**
     * Appends rather than overwrites, so repeated calls accumulate entries.
     */
    public void setData(ChannelData data) {
        datas.add(data);
    }

    private List<ChannelData> lineDatas = new ArrayList<ChannelData>();

    public List<ChannelData> getLineDatas() {
        return lineDatas;
    }

    public void setLineData(ChannelData data) {
        lineDatas.add(data);
    }

    private List<ChannelData> totalRoadDatas = new ArrayList<ChannelData>();

    public List<ChannelData> getTotalRoadDatas() {
        return totalRoadDatas;
    }

    public void setTotalRoadData(ChannelData data) {
        totalRoadDatas.add(data);
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPanelState() {
        return panelState;
    }

    public void setPanelState(String panelState) {
        this.panelState = panelState;
    }

    public String getServerProtocol() {
        return serverProtocol;
    }

    public void setServerProtocol(String serverProtocol) {
        this.serverProtocol = serverProtocol;
    }

    /**
     * Stored as text; nothing here checks it against any TimezoneData.
     */
    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getVerId() {
        return verId;
    }

    public void setVerId(String verId) {
        this.verId = verId;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setSsID(String ssID) {
        this.ssID = ssID;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
