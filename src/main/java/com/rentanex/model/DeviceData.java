/*
 * Describes one box. SearchDeviceService fills one instance per search reply, using the upper-case
 * MAC as loginId and the reply's source address as ip. It also takes the port, UDP flag, password
 * field, version and SSID from the reply, then stores the instance in StaticDatas.deviceDatas
 * under that MAC.
 */
package com.rentanex.model;

import java.io.Serializable;

public class DeviceData implements Serializable {
    private int _id;
    private String loginId;
    /**
     * For boxes found by search, this holds the 16 characters copied from the reply.
     */
    private String passwork;
    private String name;
    private String city;
    private String ip;
    /**
     * The port is kept as decimal text, built by string concatenation during search, so callers
     * must parse it back to an int before using it for a socket.
     */
    private String port;
    private String ssID;
    private String failMessage;
    /**
     * During search this is set from a two-byte reply field converted to decimal text.
     */
    private String VER;
    /**
     * All flags start false. Search sets only UDP, so login, online and choose stay false until
     * other code changes them.
     */
    private boolean login;
    private boolean online;
    private boolean UDP;
    private boolean choose;

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPasswork() {
        return passwork;
    }

    public void setPasswork(String passwork) {
        this.passwork = passwork;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSsID() {
        return ssID;
    }

    public void setSsID(String ssID) {
        this.ssID = ssID;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public String getVER() {
        return VER;
    }

    public void setVER(String VER) {
        this.VER = VER;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isUDP() {
        return UDP;
    }

    public void setUDP(boolean UDP) {
        this.UDP = UDP;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
