/*
 * Wraps a List<ChannelData> in a Serializable object; the list is held by reference and is null
 * until setDatas runs.
 */
package com.rentanex.model;

import java.io.Serializable;
import java.util.List;

public class SerializableList implements Serializable {
    private List<ChannelData> datas;

    public List<ChannelData> getDatas() {
        return datas;
    }

    public void setDatas(List<ChannelData> datas) {
        this.datas = datas;
    }
}
