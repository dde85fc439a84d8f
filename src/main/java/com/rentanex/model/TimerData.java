/*
 * Holds TimerRecData entries under a version id. setData appends one entry, while setDatas
 * replaces the whole list by reference.
 */
package com.rentanex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimerData implements Serializable {
    private String verId;

    private List<TimerRecData> datas = new ArrayList<TimerRecData>();

    public List<TimerRecData> getDatas() {
        return datas;
    }

    public void setData(TimerRecData data) {
        datas.add(data);
    }

    /**
     * Passing null here makes later getDatas calls return null and later setData calls throw
     * NullPointerException.
     */
    public void setDatas(List<TimerRecData> datas) {
        this.datas = datas;
    }

    public String getVerId() {
        return verId;
    }

    public void setVerId(String verId) {
        this.verId = verId;
    }
}
