/*
 * Links an execute id to a channels string, its names and a status, along with an int index.
 */
package com.rentanex.model;

import java.io.Serializable;

public class ExecuteChannelsData implements Serializable {
    /**
     * Defaults to 0 until set.
     */
    private int index_id;
    private String executeID;
    /**
     * The channels and channel names are parallel single strings. Nothing here keeps them in step
     * or splits them, so a change to one must be matched in the other by the caller.
     */
    private String channels;
    private String channelsName;
    private String status;

    public int getIndex_id() {
        return index_id;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    public String getExecuteID() {
        return executeID;
    }

    public void setExecuteID(String executeID) {
        this.executeID = executeID;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getChannelsName() {
        return channelsName;
    }

    public void setChannelsName(String channelsName) {
        this.channelsName = channelsName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
