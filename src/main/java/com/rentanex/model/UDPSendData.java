/*
 * Holds the header fields of one UDP command: protocol version, command, two command-version
 * fields, a length, a uid and a data array.
 */
package com.rentanex.model;

import com.rentanex.common.UDPManager;

public class UDPSendData {
    /**
     * Copied from UDPManager.PVER when each instance is created and has no setter, so every
     * instance carries that value.
     */
    private short PVER = UDPManager.PVER;
    private short CMD;
    private short CMD_VER;
    private short CMD_VER2;
    /**
     * Len is a short, so it holds only -32768 to 32767; a caller casting a larger int length must
     * check the value first.
     */
    private short Len;
    private int UID;
    private byte[] Data;

    public short getPVER() {
        return PVER;
    }

    public short getCMD() {
        return CMD;
    }

    public void setCMD(short CMD) {
        this.CMD = CMD;
    }

    public short getCMD_VER() {
        return CMD_VER;
    }

    public void setCMD_VER(short CMD_VER) {
        this.CMD_VER = CMD_VER;
    }

    public short getCMD_VER2() {
        return CMD_VER2;
    }

    public short getLen() {
        return Len;
    }

    public void setLen(short Len) {
        this.Len = Len;
    }

    public int getUID() {
        return UID;
    }

    public void setUID(int UID) {
        this.UID = UID;
    }

    public byte[] getData() {
        return Data;
    }
}
