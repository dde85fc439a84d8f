/*
 * Serializable holder of an action's type, addrs, id and mac strings. Only actionType and addrs
 * have getters.
 */
package com.rentanex.model;

import java.io.Serializable;

public class ActionData implements Serializable {
    private String actionType;
    private String addrs;
    private String id;
    private String mac;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getAddrs() {
        return addrs;
    }

    public void setAddrs(String addrs) {
        this.addrs = addrs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
