/*
 * Maps keys to ElectricityRecData entries under a version id.
 */
package com.rentanex.model;

import java.io.Serializable;
import java.util.HashMap;

public class ElectricityData implements Serializable {
    private String verId;

    /**
     * The map has no setter, so callers fill it through getDatas. A put with an existing key
     * replaces the earlier record, and HashMap iteration order is not insertion order.
     */
    private HashMap<String, ElectricityRecData> datas = new HashMap<String, ElectricityRecData>();

    public HashMap<String, ElectricityRecData> getDatas() {
        return datas;
    }

    public String getVerId() {
        return verId;
    }

    public void setVerId(String verId) {
        this.verId = verId;
    }
}
