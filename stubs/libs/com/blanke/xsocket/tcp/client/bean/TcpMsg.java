package com.blanke.xsocket.tcp.client.bean;

/**
 * Stand-in for the xsocket library (not served): only the message direction is used.
 */
public class TcpMsg {
    public enum MsgType {
        Send, Receive
    }
}
