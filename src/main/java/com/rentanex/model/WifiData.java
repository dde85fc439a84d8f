/*
 * Holds a list of Wi-Fi network strings and the current one. setWifi appends, so a repeated name
 * appears more than once, and getWifiDatas returns the live list.
 */
package com.rentanex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WifiData implements Serializable {
    private String curwifi;

    private List<String> wifiDatas = new ArrayList<String>();

    public List<String> getWifiDatas() {
        return wifiDatas;
    }

    public void setWifi(String data) {
        wifiDatas.add(data);
    }

    public String getCurwifi() {
        return curwifi;
    }

    public void setCurwifi(String curwifi) {
        this.curwifi = curwifi;
    }
}
