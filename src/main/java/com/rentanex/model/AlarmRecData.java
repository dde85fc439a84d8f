/*
 * Serializable record of one alarm: autoid, datetime, info, mac, node, type and process strings,
 * plus a read flag.
 */
package com.rentanex.model;

import java.io.Serializable;

public class AlarmRecData implements Serializable {
    private String autoid;
    private String datetime;
    private String info;
    private String mac;
    private String node;
    private String type;
    private String process;
    /**
     * A primitive boolean, so it starts false, while the string fields start null.
     */
    private boolean isread;

    public String getAutoid() {
        return autoid;
    }

    public void setAutoid(String autoid) {
        this.autoid = autoid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    /**
     * The "is" prefix is added to the field name isread, following JavaBean naming for boolean
     * getters.
     */
    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }
}
