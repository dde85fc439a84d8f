package com.blanke.xsocket.udp.client.bean;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;

/**
 * Stand-in for the xsocket library (not served): one datagram, sent to or received from a target.
 */
public class UdpMsg {
    private final byte[] data;
    private final TargetInfo target;

    /**
     * The type argument is dropped in this stub, unlike the library's message, which keeps it.
     */
    public UdpMsg(byte[] data, TargetInfo target, TcpMsg.MsgType type) {
        this.data = data;
        this.target = target;
    }

    public byte[] getSourceDataBytes() {
        return data;
    }

    public TargetInfo getTarget() {
        return target;
    }
}
