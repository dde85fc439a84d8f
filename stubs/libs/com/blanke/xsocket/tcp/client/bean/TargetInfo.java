package com.blanke.xsocket.tcp.client.bean;

/**
 * Stand-in for the xsocket library (not served): address a UDP message is sent to.
 */
public class TargetInfo {
    private final String ip;
    private final int port;

    public TargetInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
