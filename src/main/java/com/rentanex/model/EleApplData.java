/*
 * Collects EleApplRecData records under a version id; setData appends rather than replaces.
 */
package com.rentanex.model;

import java.util.ArrayList;
import java.util.List;

public class EleApplData {
    private String verId;

    /**
     * The list exists from construction and is returned live, so callers can add to it or clear it
     * through getDatas; duplicates are kept.
     */
    private List<EleApplRecData> datas = new ArrayList<EleApplRecData>();

    public List<EleApplRecData> getDatas() {
        return datas;
    }

    public void setData(EleApplRecData data) {
        datas.add(data);
    }

    public String getVerId() {
        return verId;
    }

    public void setVerId(String verId) {
        this.verId = verId;
    }
}
