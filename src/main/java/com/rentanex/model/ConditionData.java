/*
 * Describes one condition as text: addresses, comparison type and value, type fields, an id and a
 * MAC. It is Serializable so it can travel inside CombineScenDetailData's conditions list.
 */
package com.rentanex.model;

import java.io.Serializable;

public class ConditionData implements Serializable {
    /**
     * Held as one string; splitting it into separate addresses, if needed, is the caller's job.
     */
    private String addrs;
    private String compType;
    /**
     * Stored as text, so comparing it against a reading requires the caller to parse it; a null or
     * non-numeric value is not caught here.
     */
    private String compValue;
    private String elecType;
    private String logicType;
    private String calcType;
    private String id;
    private String mac;

    public String getAddrs() {
        return addrs;
    }

    public void setAddrs(String addrs) {
        this.addrs = addrs;
    }

    public String getCompType() {
        return compType;
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }

    public String getCompValue() {
        return compValue;
    }

    public void setCompValue(String compValue) {
        this.compValue = compValue;
    }

    public String getElecType() {
        return elecType;
    }

    public void setElecType(String elecType) {
        this.elecType = elecType;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
